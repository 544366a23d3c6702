/*
 * Loads a network image with Universal Image Loader into a given ImageView. The image is decoded
 * at a target size, drawn with rounded corners and cached in memory and on disk. Width, height and
 * radius arrive in dp and are turned into pixels with the screen density.
 */
package com.valritia.productions.gardenworld.maas.common;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 把网络图片按给定大小（dp）解码，切成给定半径（dp）的圆角后显示到 ImageView
 */
public class HttpImageViewTwo {

    public void setImage(ImageView imageView, String url, int width, int height, int radius) {
        // dp to px: 80 dp at density 2.0 gives 160 px; radius 5 at density 1.5 gives 7, since the
        // int cast drops the .5.
        float density = imageView.getResources().getDisplayMetrics().density;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.gainsboro).showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer((int) (radius * density))).build();
        // ImageViewAware points the loader at the view; the explicit ImageSize sets the decode
        // size instead of the view's measured size, and the two nulls mean no listeners.
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), options,
                new ImageSize((int) (width * density), (int) (height * density)), null, null);
    }
}
