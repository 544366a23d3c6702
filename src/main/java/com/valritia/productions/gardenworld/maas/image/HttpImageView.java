/*
 * ImageView that loads a remote image by URL through Universal Image Loader's shared instance.
 */
package com.valritia.productions.gardenworld.maas.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 显示网络图片的 ImageView
 */
public class HttpImageView extends ImageView {

    public HttpImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 加载并显示 url 处的图片 */
    public void setImageUrl(String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Lazy setup: the first call configures the shared loader with default settings from the
        // application context, so no separate setup is needed, and later calls reuse it.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
        }
        imageLoader.displayImage(url, this);
    }
}
