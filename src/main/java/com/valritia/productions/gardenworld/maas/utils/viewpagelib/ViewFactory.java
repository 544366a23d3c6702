/*
 * Builds center-cropped ImageView pages for the carousel, either loading a remote image through
 * Universal Image Loader or showing a drawable resource.
 */
package com.valritia.productions.gardenworld.maas.utils.viewpagelib;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 轮播图的图片页：网络图片或本地图片资源
 */
public class ViewFactory {

    /** 显示网络图片 url 的一页 */
    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The shared loader is given default settings, with the application context, only if
        // nothing initialised it earlier. An app-wide configuration set before this takes
        // precedence.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        // The image is fetched in the background, so the view is returned before the picture
        // appears.
        imageLoader.displayImage(url, imageView);
        return imageView;
    }

    /** 显示图片资源 resId 的一页 */
    public static ImageView getImageViewdrw(Context context, int resId) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(resId);
        return imageView;
    }
}
