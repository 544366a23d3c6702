/*
 * Returns the Universal Image Loader singleton. On first use it initialises the loader with the
 * default configuration for the application Context.
 */
package com.valritia.productions.gardenworld.maas.utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valritia.productions.gardenworld.maas.BaseApplication;

/**
 * 图片加载器：第一次使用时按默认配置初始化
 */
public class ImageLoaderUtil {

    public static ImageLoader getImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Checking isInited avoids initialising again on later calls.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(BaseApplication.getContext()));
        }
        return imageLoader;
    }
}
