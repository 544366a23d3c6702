/*
 * ImageView subclass that adds nothing beyond the constructor used when it is inflated from a
 * layout.
 */
package com.valritia.productions.gardenworld.maas.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 盖在作业详情上的提示图片，点击后隐藏
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
