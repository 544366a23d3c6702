/*
 * Wraps the local SQLite database for cached downloaded images. The constructor opens a writable
 * database once, lookups and inserts reuse that connection, and closeDB must be called when done.
 */
package com.valritia.productions.gardenworld.maas.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valritia.productions.gardenworld.maas.entity.DownLoadImageEntity;

/**
 * 本地数据库操作：下载图片的缓存（DownloadImg 表）
 */
public class DBManager {
    private DatabaseHelper helper;
    private SQLiteDatabase db;

    public DBManager(Context context) {
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * 按图片地址查找缓存，没有时返回 id 为空的实体
     */
    public DownLoadImageEntity queryDownLoadimg(String path) {
        DownLoadImageEntity entity = new DownLoadImageEntity();
        // Parameterized query by image path; if several rows share the path, only the first one is
        // read.
        Cursor c = db.rawQuery("SELECT _id, imgpath, resource_img FROM " + DatabaseHelper.TABLE_NAME_DOWNLOADIMG
                + " WHERE imgpath = ?", new String[]{path});
        if (c.moveToFirst()) {
            entity.setId(c.getInt(0));
            entity.setPath(c.getString(1));
            entity.setResource(c.getBlob(2));
        }
        c.close();
        return entity;
    }

    /**
     * 保存下载的图片
     */
    public void addDownLoasImage(DownLoadImageEntity entity) {
        ContentValues values = new ContentValues();
        values.put("imgpath", entity.getPath());
        values.put("resource_img", entity.getResource());
        // Plain insert with no existence check, so saving the same path twice adds a second row.
        db.insert(DatabaseHelper.TABLE_NAME_DOWNLOADIMG, null, values);
    }

    public void closeDB() {
        db.close();
    }
}
