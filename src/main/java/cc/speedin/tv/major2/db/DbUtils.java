/*
 * Reads and writes the tables that DbHelper creates: plain address rules in ruleTab, cached rule
 * files keyed by rule_url in vpn_line_rule, and payment verification failures keyed by user and
 * order in verify_fail. Most methods open a database from the helper, run one query or statement
 * and close it again. getChangedLineRules and deleteLineRulesNotIn prune stale vpn_line_rule rows
 * against the caller's current rules, getLineRuleFile reads a cached file back, and
 * saveLineRuleFile inserts or updates it. The verify_fail methods store a failed check, read it
 * back per order or per user, and delete it once handled.
 */
package cc.speedin.tv.major2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.javaBean.LineRuleFileState;
import cc.speedin.tv.major2.entity.VerifyParams;
import cc.speedin.tv.major2.entity.VpnLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DbUtils {

    private static final String TAG = "MyDbUtils";

    public static final String TABLE_LINE_RULE = "vpn_line_rule";
    static final String TABLE_VERIFY_FAIL = "verify_fail";

    /**
     * Stays null when the constructor gets a null context; methods that then reach the database
     * throw NullPointerException.
     */
    private DbHelper dbHelper;

    public DbUtils(Context context, String address) {
        if (context == null) {
            AppLogger.logDebug(TAG, "====DBUtils======context null==");
            return;
        }
        dbHelper = new DbHelper(context, address);
    }

    /**
     * 根据查询数据库， 测试数据，告知是否差异化处理
     *
     * @param lines
     * @return 需要增加差异化规则的线路
     */
    public Map<String, VpnLine> getChangedLineRules(Map<String, VpnLine> lines) {
        // Returns the entries of lines whose rule file must be fetched again and deletes their old
        // rows, so a returned rule has no row until saveLineRuleFile writes one.
        Cursor cursor = null;
        Map<String, VpnLine> diffRules = new HashMap<>();
        List<String> delKeys = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        try {
            // All deletes run inside one transaction; after an SQLException it is not marked
            // successful, so endTransaction rolls the deletes back, while the rules gathered so
            // far are still returned.
            db.beginTransaction();
            String sql = "SELECT * FROM " + TABLE_LINE_RULE;
            cursor = db.rawQuery(sql, new String[0]);
            while (cursor.moveToNext()) {
                long lastUpdateTime = cursor.getLong(cursor.getColumnIndex("refresh_time"));
                String key = cursor.getString(cursor.getColumnIndex("rule_url"));
                // A stored rule whose refresh time differs from the line's update time is both
                // returned and deleted; a stored rule no longer in lines is only deleted.
                if (lines.containsKey(key)) {
                    if (lines.get(key).getUpdateTime() != lastUpdateTime) {
                        diffRules.put(key, lines.get(key));
                        delKeys.add(key);
                    }
                } else {
                    delKeys.add(key);
                }
            }

            if (delKeys.size() > 0) {
                Iterator<String> iter = delKeys.iterator();
                String ruleUrl;
                while (iter.hasNext()) {
                    ruleUrl = iter.next();
                    if (ruleUrl != null && ruleUrl.length() > 0) {
                        AppLogger.logDebug(TAG, "删除" + ruleUrl);
                        db.execSQL("DELETE FROM " + TABLE_LINE_RULE + " WHERE rule_url=?", new Object[]{ruleUrl});
                    }
                }
            }

            // Second pass: any key with no row left, whether just deleted or never stored, is
            // added. Example: lines {A: time 5, B: time 7} and rows A with time 3 and C; the first
            // pass returns A and deletes A and C, then this pass finds no row for A or B, so the
            // result is {A, B}.
            if (lines.size() > 0) {
                for (String key : lines.keySet()) {
                    if (key != null && key.length() > 0) {
                        cursor.close(); // the query before this one; finally closes the last
                        cursor = db.rawQuery("SELECT * FROM " + TABLE_LINE_RULE + " WHERE rule_url=?", new String[]{key});
                        // A row still present means its stored time matched, so that rule stays
                        // out of the result.
                        if (cursor != null && cursor.moveToNext()) {
                            continue;
                        }
                        diffRules.put(key, lines.get(key));
                    }
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return diffRules;
    }

    /**
     * 删除排查到不时常用的文件
     * @param existRules
     */
    public void deleteLineRulesNotIn(List<String> existRules) {
        Cursor cursor = null;
        List<String> delKeys = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        try {
            String sql = "SELECT * FROM " + TABLE_LINE_RULE;
            cursor = db.rawQuery(sql, new String[0]);
            while (cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndex("rule_url"));
                // diffCount counts the entries checked before a case-insensitive match, so it
                // reaches existRules.size() only when none matches. Example: with [a, b], a row
                // "B" stops at 1 and is kept, a row "c" reaches 2 and is deleted; an empty list
                // deletes every row.
                int diffCount = 0;
                for (String vk : existRules) {
                    if (vk != null && vk.equalsIgnoreCase(key)) {
                        break;
                    }
                    diffCount += 1;
                }

                if (diffCount == existRules.size()) {
                    delKeys.add(key);
                }
            }

            //将不在列表中的规则从数据库中删除
            if (delKeys.size() > 0) {
                // Unlike getChangedLineRules this runs without a transaction, so deletes done
                // before an SQLException stay in place.
                Iterator<String> iter = delKeys.iterator();
                String ruleUrl;
                while (iter.hasNext()) {
                    ruleUrl = iter.next();
                    if (ruleUrl != null && ruleUrl.length() > 0) {
                        AppLogger.logDebug(TAG, "删除" + ruleUrl);
                        db.execSQL("DELETE FROM " + TABLE_LINE_RULE + " WHERE rule_url=?", new Object[]{ruleUrl});
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    public int getRuleCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Counts every row of ruleTab by loading them all into a cursor.
        Cursor cursor = db.query("ruleTab", null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    //通过查询 vpn_line_rule 数据库表,查询 有限域名规则 ruleUrl 对应的 rule_file 是否存在.
    public LineRuleFileState getLineRuleFile(String ruleUrl) {
        AppLogger.logDebug(TAG, "--getLineRuleFile--" + ruleUrl);
        // The returned state is never null; its fields are filled only when a row for ruleUrl
        // exists and stay unset for a blank ruleUrl, a missing row or an SQLException.
        LineRuleFileState state = new LineRuleFileState();
        if (ruleUrl != null && ruleUrl.length() > 0) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                db.beginTransaction();
                String sql = "SELECT * FROM " + TABLE_LINE_RULE + " WHERE rule_url=?";
                cursor = db.rawQuery(sql, new String[]{ruleUrl});
                if (cursor.moveToNext()) {
                    state.setRuleUrl(ruleUrl);
                    state.setRuleFile(cursor.getString(cursor.getColumnIndex("rule_file")));
                    state.setLastTime(cursor.getLong(cursor.getColumnIndex("refresh_time")));
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                // The finally block below still closes the cursor and the database before this
                // return completes.
                return state;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                try {
                    if (db != null) {
                        if (db.inTransaction()) {
                            db.endTransaction();
                        }
                        db.close();
                    }
                } catch (Exception e) {
                }
            }
        } else {
            AppLogger.logDebug(TAG, "line without lineRule");
        }
        return state;
    }

    /**
     * Upsert keyed by rule_url: an existing row gets the new file and refresh time, otherwise a
     * row is inserted; synchronized so that two calls on the same object cannot both find no row
     * and insert twice.
     */
    public synchronized void saveLineRuleFile(String ruleUrl, String ruleFile, long lastTime) {
        AppLogger.logDebug(TAG, "updateRuleFile ");
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM vpn_line_rule WHERE rule_url=?", new String[]{ruleUrl});
            if (cursor.moveToNext()) {
                AppLogger.logDebug(TAG, "更新数据库");
                db.execSQL("UPDATE vpn_line_rule SET rule_file = ?, refresh_time = ? WHERE rule_url = ?", new Object[]{ruleFile, lastTime, ruleUrl});
            } else {
                AppLogger.logDebug(TAG, "插入数据库");
                db.execSQL("INSERT INTO vpn_line_rule(rule_url , rule_file, refresh_time) VALUES(?, ?, ?)", new Object[]{ruleUrl, ruleFile, lastTime});
            }

            cursor.close();
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Map<String, String>> getRules() {
        List<Map<String, String>> list = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Newest rules first by id DESC; each map holds the id under "id" and the address under
        // "address", both as strings.
        Cursor cursor = db.query("ruleTab", null, null, null, null, null, "id DESC");

        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<>();
            map.put("id", cursor.getString(cursor.getColumnIndex("id")));
            map.put("address", cursor.getString(cursor.getColumnIndex("address_name")));
            list.add(map);
        }
        cursor.close();
        db.close();
        return list;
    }

    public void insertRule(String rule) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null or empty rule is skipped without error; duplicates are not checked here, and
            // hasRule can test for one first.
            if (rule != null && rule.length() > 0) {
                String sql = "INSERT INTO ruleTab(address_name) VALUES(?)";
                db.execSQL(sql, new String[]{rule});
                AppLogger.logError(TAG, "成功插入一条规则" + rule);
            }
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateRule(String id, String value) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("address_name", value);
        // Matches by row id given as a string; an unknown id changes nothing.
        db.update("ruleTab", values, "id=?", new String[]{id});
        db.close();
    }

    public void deleteRule(String address) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Removes every row with exactly this address, not just one.
        db.delete("ruleTab", "address_name=?", new String[]{address});
        db.close();
    }

    public boolean hasRule(String address) {
        boolean exists = false;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM ruleTab WHERE address_name = ?", new String[]{address});
        // True for one or more matching rows.
        if (cursor.getCount() > 0) {
            exists = true;
        }
        cursor.close();
        db.close();
        return exists;
    }


    /**
     * 保存验签失败的信息到数据库
     * @param verifyParams
     */
    public synchronized void saveVerifyFail(VerifyParams verifyParams){
        // Each call inserts a new row; nothing prevents two rows for the same user and order, and
        // getVerifyParams then returns only one of them.
        if(verifyParams == null){
            return;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            AppLogger.logDebug(TAG, "保存失败验签信息:" + verifyParams);

            String sql = "INSERT INTO " + TABLE_VERIFY_FAIL + "(user_id , order_id, order_code, pay_platform, verification, sign, paypal_id, category) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
            // Values are bound in the column order written in the statement above, so adding a
            // column means extending both lists in step.
            db.execSQL(sql, new Object[]{verifyParams.getUserId(), verifyParams.getOrderId(), verifyParams.getOrderCode(), verifyParams.getPayPlatform(), verifyParams.getVerification(), verifyParams.getSign(), verifyParams.getPaypalId(), verifyParams.getCategory()});

        } catch (SQLException e) {
            if (db != null) {
                db.close();
            }
            e.printStackTrace();
        }
    }

    /**
     * 查询单条验签失败的信息
     * @param context
     * @param userId
     * @param orderId
     * @return
     */
    public VerifyParams getVerifyParams(Context context, long userId, long orderId){
        // Non-positive IDs or a null context return null without touching the database.
        if(context == null || userId <= 0 || orderId <= 0){
            return null;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try{
            String sql = "select * from " + TABLE_VERIFY_FAIL + " WHERE user_id=? AND order_id=?";
            Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(userId), String.valueOf(orderId)});
            VerifyParams verifyParams;
            // The loop returns on its first row, so at most one match is read and no match gives
            // null; userId is taken from the argument rather than the row.
            while (cursor != null && cursor.moveToNext()){
                verifyParams = new VerifyParams();
                verifyParams.setUserId(userId);
                verifyParams.setOrderId(cursor.getLong(cursor.getColumnIndex("order_id")));
                verifyParams.setOrderCode(cursor.getString(cursor.getColumnIndex("order_code")));
                verifyParams.setPayPlatform(cursor.getString(cursor.getColumnIndex("pay_platform")));
                verifyParams.setVerification(cursor.getString(cursor.getColumnIndex("verification")));
                verifyParams.setSign(cursor.getString(cursor.getColumnIndex("sign")));
                verifyParams.setPaypalId(cursor.getString(cursor.getColumnIndex("paypal_id")));
                verifyParams.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                return verifyParams;
            }
        }catch (Exception e){
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    /**
     * 查询用户验签失败的订单
     * @param userId
     * @return
     */
    public List<VerifyParams> getVerifyParamsByUser(long userId){
        // A non-positive userId gives null, while a valid user with no rows gives an empty list,
        // so callers must handle both.
        if(userId <= 0){
            return null;
        }
        Cursor cursor = null;
        VerifyParams verifyParams;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<VerifyParams> paramsList = new ArrayList<>();
        try {
            AppLogger.logDebug(TAG, "查询用户需要验签的订单");
            String sql = "SELECT * FROM " + TABLE_VERIFY_FAIL + " WHERE user_id=?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
            if(cursor != null){
                while (cursor.moveToNext()) {
                    verifyParams = new VerifyParams();
                    verifyParams.setUserId(userId);
                    verifyParams.setOrderId(cursor.getLong(cursor.getColumnIndex("order_id")));
                    verifyParams.setOrderCode(cursor.getString(cursor.getColumnIndex("order_code")));
                    verifyParams.setPayPlatform(cursor.getString(cursor.getColumnIndex("pay_platform")));
                    verifyParams.setVerification(cursor.getString(cursor.getColumnIndex("verification")));
                    verifyParams.setSign(cursor.getString(cursor.getColumnIndex("sign")));
                    verifyParams.setPaypalId(cursor.getString(cursor.getColumnIndex("paypal_id")));
                    verifyParams.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                    // One object per row; after an SQLException the rows read so far are still
                    // returned.
                    paramsList.add(verifyParams);
                }
            }
        } catch (SQLException e) {
            if(cursor != null){
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            e.printStackTrace();
        }
        return paramsList;
    }

    /**
     * 删除指定用户和订单的验签失败记录
     *
     * @param userId
     * @param orderId
     */
    public void deleteVerifyFail(long userId, long orderId){
        // Non-positive IDs are ignored; otherwise every row for this user and order pair is
        // removed, including duplicates stored by saveVerifyFail.
        if(userId <= 0 || orderId <= 0){
            return;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        try {
            db.execSQL("DELETE FROM " + TABLE_VERIFY_FAIL + " WHERE user_id=? AND order_id=?", new Object[]{userId, orderId});
        }catch (Exception e){
            if (db != null) {
                db.close();
            }
        }
    }
}
