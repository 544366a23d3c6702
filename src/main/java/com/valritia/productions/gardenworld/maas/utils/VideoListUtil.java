/*
 * Collects MP4 videos into a caller-supplied list of VideoInfo, each with a display name, an
 * absolute path and a thumbnail. getVideoFile walks a directory tree on the calling thread and
 * uses getVideoThumbnail for each match. getVideoList instead reads the MediaStore video table on
 * a background thread and posts the filled list to a Handler as message 1. Both add to the list in
 * place, so the caller should read it only after the call returns or the message arrives.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.valritia.productions.gardenworld.maas.entity.VideoInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class VideoListUtil {

    /**
     * Column order matters: getVideoList reads name, size, duration and path by indexes 0 to 3.
     */
    public static String[] projection = { MediaStore.MediaColumns.DISPLAY_NAME,
             MediaStore.MediaColumns.SIZE,
             MediaStore.Video.VideoColumns.DURATION,
            MediaStore.MediaColumns.DATA};

    public static void getVideoFile(final List<VideoInfo> list, File file) {

        // The filter is used only for its side effects: matches are added to list, directories are
        // recursed into, and the array that listFiles returns is ignored.
        file.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                String tmp = file.getName();
                // The extension starts at the last '.', so "clip.final.mp4" yields ".mp4"
                // and is matched.
                int point = tmp.lastIndexOf('.');
                // Directories always reach the recursion, even when their names contain a dot;
                // files without a dot are skipped.
                if (point != -1 && !file.isDirectory()) {
                    String str = tmp.substring(point);
                    if (str.equalsIgnoreCase(".mp4")) {
                        VideoInfo info = new VideoInfo();
                        info.setDisplayName(file.getName());
                        info.setPath(file.getAbsolutePath());
                        info.setBitmap(getVideoThumbnail(file.getAbsolutePath()));
                        list.add(info);
                        return true;
                    }
                } else if (file.isDirectory()) {
                    getVideoFile(list, file);
                }
                return false;
            }
        });
    }

    /**
     * Returns a representative frame, or null when the file cannot be read; the retriever is
     * released in every case.
     */
    public static Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }


    /**
     * 手机视频列表
     * @param context
     * @param list
     * @param handler
     */
    public static void getVideoList(final Context context, final List<VideoInfo> list, final Handler handler) {
        new Thread(){
            public void run() {
                ContentResolver contentResolver = context.getContentResolver();
                Cursor cursor = contentResolver.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        String displayname = cursor.getString(0);
                        cursor.getLong(1);
                        cursor.getLong(2);
                        String path = cursor.getString(3);
                        // A thumbnail is made for every row before the extension check, and rows
                        // whose thumbnail is null are left out.
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,MediaStore.Video.Thumbnails.MINI_KIND);
                        // The last four characters are compared exactly, so "a.mp4" is kept but
                        // "a.MP4" is not, unlike getVideoFile, which ignores case.
                        if (".mp4".equals(path.substring(path.length() - 4, path.length())) && bitmap != null) {
                            VideoInfo info = new VideoInfo();
                            info.setDisplayName(displayname);
                            info.setPath(path);
                            info.setBitmap(bitmap);
                            list.add(info);
                        }
                    }
                } finally {
                    cursor.close();
                }

                    // Posted from the background thread after the cursor is closed, with obj being
                    // the same list that was passed in.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = list;
                    handler.sendMessage(msg);

            }
        }.start();


    }

}
