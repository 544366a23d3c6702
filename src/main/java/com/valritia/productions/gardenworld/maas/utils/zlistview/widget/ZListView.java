/*
 * An XListView subclass with no added behaviour, used as the list that holds ZSwipeItem rows.
 */
package com.valritia.productions.gardenworld.maas.utils.zlistview.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.valritia.productions.gardenworld.maas.ui.view.XListView;

/**
 * 放滑动条目（ZSwipeItem）的下拉刷新、上拉加载列表，刷新和加载与 XListView 相同
 */
public class ZListView extends XListView {

    public ZListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
