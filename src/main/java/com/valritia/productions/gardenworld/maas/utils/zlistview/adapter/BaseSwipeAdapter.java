/*
 * A base list adapter for rows that contain a ZSwipeItem. getView creates a row through
 * generateView only when no recycled view is supplied; otherwise it closes the recycled row's
 * swipe item. It then always calls fillValues to bind that position's data.
 */
package com.valritia.productions.gardenworld.maas.utils.zlistview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valritia.productions.gardenworld.maas.utils.zlistview.widget.ZSwipeItem;

/**
 * 滑动条目的适配器：子类生成一行（generateView）并填值（fillValues），复用的行先收起
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    /** 一行里 ZSwipeItem 的 id */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
        } else {
            // A reused row may still be swiped open from its previous item. Closing it stops the
            // new item from appearing open. If no view has that id, nothing is closed.
            ZSwipeItem item = (ZSwipeItem) v.findViewById(getSwipeLayoutResourceId(position));
            if (item != null) {
                item.close();
            }
        }
        fillValues(position, v);
        return v;
    }
}
