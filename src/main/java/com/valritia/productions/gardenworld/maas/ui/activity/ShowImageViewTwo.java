package com.valritia.productions.gardenworld.maas.ui.activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 菜品大图浏览：同 ShowImageViewOne，左右滑动翻看 lsUrl 中的图片，从 index 那张开始，点图片返回；
 * 没有图时显示菜品默认图
 */
public class ShowImageViewTwo extends ShowImageViewOne {

    @Override
    protected DisplayImageOptions imageOptions() {
        return foodOptions;
    }
}
