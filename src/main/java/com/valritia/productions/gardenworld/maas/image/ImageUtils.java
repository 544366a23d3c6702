/*
 * Static image helpers for the gallery and for file output. They list device images from
 * MediaStore, flatten that map to URL strings, scale by width, choose a decode sample size, decode
 * at screen size with an optional text watermark, and write a bitmap as a size-capped JPEG.
 * getBitmap relies on ImageTool's sampled decode, which in turn calls calculateInSampleSize here.
 */
package com.valritia.productions.gardenworld.maas.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.valritia.productions.gardenworld.maas.entity.ImgCheckModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 相册图片、缩放、水印和压缩
 */
public class ImageUtils {

    /**
     * 手机相册里的图片，最新的在前；键为序号，url 为 "file://" 加路径
     */
    public static HashMap<Integer, ImgCheckModel> getMediaImage(Context context) {
        HashMap<Integer, ImgCheckModel> images = new HashMap<Integer, ImgCheckModel>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return images;
        }
        // Keys run 0, 1, 2 in cursor order, newest modified first, which toListStringImagePath
        // depends on.
        int i = 0;
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            images.put(i++, new ImgCheckModel("file://" + path, path, false));
        }
        cursor.close();
        return images;
    }

    /**
     * 图片的 url，按序号排列
     */
    public static ArrayList<String> toListStringImagePath(HashMap<Integer, ImgCheckModel> images) {
        ArrayList<String> list = new ArrayList<String>();
        // Reads keys 0 to size-1, so the map must hold consecutive integer keys, as getMediaImage
        // builds them.
        for (int i = 0; i < images.size(); i++) {
            list.add(images.get(i).url);
        }
        return list;
    }

    /**
     * 按宽度等比缩放
     */
    public static Bitmap resizeImageByWidth(Bitmap bitmap, int width) {
        // The height keeps the aspect ratio; for example, 800x600 scaled to width 400 gives a
        // height of 300.
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Doubles the factor while both halved dimensions, divided by it, still reach the requested
     * size. For example, 4000x3000 with a request of 1000x750 gives halves of 2000x1500. The loop
     * passes at 1 and at 2 and stops at 4, so the method returns 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 按屏幕大小解码图片；watermark 为 true 时在右下角写上 text
     */
    public static Bitmap getBitmap(String path, Context context, String text, boolean watermark) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Bitmap bitmap = ImageTool.decodeSampledBitmapFromResource(path, metrics.widthPixels, metrics.heightPixels);
        if (!watermark || bitmap == null) {
            return bitmap;
        }
        // The bitmap is copied to a mutable ARGB_8888 bitmap because a decoded bitmap may be
        // immutable, and Canvas needs a mutable one.
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(200);
        // The text size is a twentieth of the width but never below 12dp; for example, a bitmap
        // 1080 px wide gives 54 px.
        paint.setTextSize(Math.max(marked.getWidth() / 20f, 12 * metrics.density));
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        float margin = paint.getTextSize() / 2;
        // The text is right-aligned: x subtracts the measured text width and a margin of half the
        // text size, and y puts the baseline that same margin above the bottom.
        canvas.drawText(text, marked.getWidth() - paint.measureText(text) - margin, marked.getHeight() - margin, paint);
        return marked;
    }

    /**
     * 压成不超过 maxSize KB 的 JPEG 存到 outPath
     */
    public static void compressAndGenImage(Bitmap image, String outPath, int maxSize) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, os);
        // Lowers the quality in steps of 10 from 100 while the output exceeds maxSize KB, and
        // stops at 10, so the file can still end up larger than maxSize.
        while (os.size() / 1024 > maxSize && quality > 10) {
            os.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        new File(outPath).getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(outPath);
        try {
            os.writeTo(fos);
            fos.flush();
        } finally {
            fos.close();
        }
    }
}
