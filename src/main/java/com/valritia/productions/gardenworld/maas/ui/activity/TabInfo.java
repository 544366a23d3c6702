/*
 * Package-private holder for one tab: fixed id, title and page class, plus the page instance,
 * which is filled later.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.support.v4.app.Fragment;

/**
 * MsgSlideActivity 的一个页签：id、标题和页面类；页面在第一次选中时创建
 */
public class TabInfo {
    final int id;
    final String name;
    final Class<? extends Fragment> clss;
    Fragment fragment;

    public TabInfo(int id, String name, Class<? extends Fragment> clss) {
        this.id = id;
        this.name = name;
        this.clss = clss;
    }
}
