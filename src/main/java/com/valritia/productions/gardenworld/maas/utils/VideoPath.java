/*
 * Turns a picked video Uri into a filesystem path. A file Uri gives its path directly. Any other
 * Uri is looked up in the media store's DATA column. When the query returns no cursor, no rows or
 * a null value, the Uri's own path is returned instead.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 把系统选择器返回的视频 Uri 换成文件路径：file:// 直接取路径，content:// 查媒体库的 DATA 列
 */
public class VideoPath {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path == null ? uri.getPath() : path;
    }
}
