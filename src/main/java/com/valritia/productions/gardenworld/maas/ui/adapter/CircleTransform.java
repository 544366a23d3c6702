/*
 * Picasso transformation that crops a bitmap to its centred square and draws that square as an
 * anti-aliased circle on a new bitmap. The intermediate bitmaps are recycled along the way.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso 的圆形裁剪：取图片中间的正方形，画成圆形。
 */
public class CircleTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		// For a 300×200 source, size is 200, x is 50 and y is 0, which cuts the middle 200×200
		// square.
		int size = Math.min(source.getWidth(), source.getHeight());
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;
		Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
		// createBitmap may hand back the source itself when nothing was cut. Recycling it then
		// would destroy the pixels still needed below.
		if (squared != source) {
			source.recycle();
		}
		// getConfig can return null for some bitmaps, so ARGB_8888 is used in that case, which
		// also keeps the corners transparent.
		Bitmap.Config config = squared.getConfig() != null ? squared.getConfig() : Bitmap.Config.ARGB_8888;
		Bitmap result = Bitmap.createBitmap(size, size, config);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		// CLAMP never comes into play, because the shader bitmap and the canvas are the same size.
		paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		// A circle centred at (r, r) with radius r touches all four edges of the size×size bitmap.
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		squared.recycle();
		return result;
	}

	@Override
	public String key() {
		// Picasso uses this key as part of its cache key. It must stay constant, since the output
		// depends only on the input bitmap.
		return "circle";
	}
}
