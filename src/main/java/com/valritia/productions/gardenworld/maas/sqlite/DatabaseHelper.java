/*
 * Creates and versions the local SQLite database for downloaded images. It holds a single
 * DownloadImg table, keyed by an autoincrement _id, with an image path and the image bytes.
 */
package com.valritia.productions.gardenworld.maas.sqlite;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "MAAS.db";
    /**
     * Raising this runs onUpgrade on existing installs, which discards the rows stored in the
     * table.
     */
    private static final int DATABASE_VERSION = 4;

    //下载图片表
    public static final String TABLE_NAME_DOWNLOADIMG = "DownloadImg";
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * This constructor uses the fixed MAAS.db name and version 4; the other two pass the caller's
     * values straight to SQLiteOpenHelper.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        //下载图片表
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE [").append(TABLE_NAME_DOWNLOADIMG).append("] (");
        sb.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ").append("[imgpath] TEXT,").append("[resource_img] BLOB)");
        db.execSQL(sb.toString());



    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade drops the table and rebuilds it through onCreate, so stored images are not
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS DownloadImg");
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
