/*
 * ImageView that loads a picture from a URL with Glide, scaled to fill and cropped, faded in, with
 * a flat colour shown until it arrives.
 */
package com.valritia.productions.gardenworld.maas.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 显示网络图片的 ImageView：setImageURL 下载并居中裁剪显示，加载中显示灰色
 */
public class HttpImageViewOne extends ImageView {

    public HttpImageViewOne(Context context) {
        super(context);
    }

    public HttpImageViewOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURL(String url) {
        // Each call starts a new load into this view, and Glide drops any earlier request on the
        // same view.
        Glide.with(getContext()).load(url).centerCrop().placeholder(R.color.gainsboro).crossFade().into(this);
    }
}
