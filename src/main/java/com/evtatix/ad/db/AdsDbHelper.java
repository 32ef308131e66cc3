/*
 * SQLite cache of ads keyed by ad position. saveEntities writes each position's AdsIn as JSON, and
 * queryAds and queryByPositions read it back into AdsDbEntity objects. saveReadedList stores the
 * list of read codes in the same row. The read list lives in its own column, so rewriting ad
 * content never touches it.
 */
package com.evtatix.ad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtatix.ad.common.JsonUtils;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告缓存库（Constants.DB_PATH_FORMAT）：每个广告位一行，保存广告内容和已读列表(均为JSON)。
 * 查询没有结果时返回空列表。
 */
public class AdsDbHelper extends SQLiteOpenHelper {

    private static final String TABLE = "ads";

    public AdsDbHelper(Context context, String path) {
        // Schema version 1 with no cursor factory; the given path is passed as the database name.
        super(context, path, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // position is the primary key, so each position has at most one row.
        db.execSQL("create table if not exists " + TABLE + "(position integer primary key, content text, readed text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 打开缓存库，首次使用或升级后建表
     */
    public void loadCache() {
        getWritableDatabase();
    }

    /**
     * 保存广告内容，已读列表保留
     */
    public void saveEntities(List<AdsDbEntity> list) {
        SQLiteDatabase db = getWritableDatabase();
        for (AdsDbEntity entity : list) {
            String[] args = {String.valueOf(entity.getPositon())};
            ContentValues values = new ContentValues();
            values.put("content", JsonUtils.toJson(entity.getAdsContent()));
            // Update first, and insert only when no row matched. An existing position 3 gets new
            // content and keeps its readed column. A new position 7 updates 0 rows and is inserted
            // with readed left null.
            if (db.update(TABLE, values, "position=?", args) == 0) {
                values.put("position", entity.getPositon());
                db.insert(TABLE, null, values);
            }
        }
    }

    public List<AdsDbEntity> queryAds(int position) {
        List<AdsDbEntity> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"content", "readed"}, "position=?",
                new String[]{String.valueOf(position)}, null, null, null);
        try {
            // Because of the primary key, this loop runs at most once.
            while (cursor.moveToNext()) {
                // A row whose content does not parse into AdsIn is left out rather than returned
                // with null content.
                AdsIn ads = JsonUtils.fromJson(cursor.getString(0), AdsIn.class);
                if (ads == null) {
                    continue;
                }
                AdsDbEntity entity = new AdsDbEntity();
                entity.setPositon(position);
                entity.setAdsContent(ads);
                entity.setReadedList(JsonUtils.fromJsonArray(cursor.getString(1), String[].class));
                list.add(entity);
            }
        } finally {
            // The cursor is closed in finally even if parsing throws.
            cursor.close();
        }
        return list;
    }

    public List<AdsDbEntity> queryByPositions(List<Integer> positions) {
        List<AdsDbEntity> list = new ArrayList<>();
        for (Integer position : positions) {
            // Results follow the order of positions; a position with no row adds nothing.
            list.addAll(queryAds(position));
        }
        return list;
    }

    /**
     * 保存某广告位的已读列表(JSON ["code",...])
     */
    public void saveReadedList(String position, String jsonList) {
        ContentValues values = new ContentValues();
        values.put("readed", jsonList);
        // Only an existing row changes. For a position never saved by saveEntities, the update
        // matches nothing and the list is not stored.
        getWritableDatabase().update(TABLE, values, "position=?", new String[]{position});
    }
}
