/*
 * Opens the app's SQLite database at schema version 4 and keeps its three tables in place: ruleTab
 * for address rules, vpn_line_rule for cached rule files with their refresh time, and verify_fail
 * for payment records whose verification failed. A fresh database gets all three in onCreate,
 * while onUpgrade adds only the tables missing for the old version it finds.
 */
package cc.speedin.tv.major2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cc.speedin.tv.major2.common.util.AppLogger;

public class DbHelper extends SQLiteOpenHelper{

    private static final String TAG = "MyDbHelper";

    public DbHelper(Context context, String name) {
        // Version 4 drives onUpgrade; raising it without a matching branch there adds no tables.
        super(context, name, null,4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建一个名为ruleTab的表，包含id和address_name两个字段
        String sql = "create table if not exists ruleTab(id integer primary key " +
                "autoincrement,address_name text not null)";
        db.execSQL(sql);
        String line_rule = "create table if not exists vpn_line_rule(id integer primary key " +
                "autoincrement,rule_url text,rule_file text,refresh_time INTEGER)";
        db.execSQL(line_rule);

        createVerifyFailTable(db);

        AppLogger.logDebug(TAG, "规则文件数据库，创建成功");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 2 gets both later tables and version 3 only verify_fail; any other old version,
        // such as 1, is left unchanged, and "if not exists" keeps a step from failing when its
        // table is already there.
        if(oldVersion < newVersion){
            if(oldVersion == 2){
                AppLogger.logDebug(TAG, "更新数据库");
                String line_rule = "create table if not exists vpn_line_rule(id integer primary key " +
                        "autoincrement,rule_url text,rule_file text,refresh_time INTEGER)";
                db.execSQL(line_rule);

                createVerifyFailTable(db);
            }else if(oldVersion == 3){
                createVerifyFailTable(db);
            }
        }
    }

    private void createVerifyFailTable(SQLiteDatabase db){
        if(db == null){
            return;
        }
        String sql = "create table if not exists verify_fail(id integer primary key " +
                "autoincrement,user_id INTEGER,order_id INTEGER,order_code text,pay_platform text,verification text,sign text,paypal_id text,category text)";
        db.execSQL(sql);
    }

}
