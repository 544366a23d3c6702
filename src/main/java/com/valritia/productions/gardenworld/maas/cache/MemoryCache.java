/*
 * Caches bitmaps by string id in a HashMap of soft references, so the garbage collector may
 * reclaim a bitmap under memory pressure; get then returns null just as it does for an id that was
 * never put.
 */
package com.valritia.productions.gardenworld.maas.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 内存缓存类
 */
public class MemoryCache {
    /**
     * 缓存对象
     */
    private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * 加载内存中的位图文件。
     *
     * @param id
     *            图片id
     * @return id对应的图片
     */
    public Bitmap get(String id) {
        if (cache.get(id) == null) {
            return null;
        }

        // A collected bitmap leaves its entry in the map, so ref.get() here can still return null.
        SoftReference<Bitmap> ref = cache.get(id);
        return ref.get();
    }

    /**
     * 将bitmap放到内存中来。
     *
     * @param id
     *            图片id
     * @param bitmap
     */
    public void put(String id, Bitmap bitmap) {
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    /**
     * 清除缓存对象
     */
    public void clear() {
        cache.clear();
    }
}
