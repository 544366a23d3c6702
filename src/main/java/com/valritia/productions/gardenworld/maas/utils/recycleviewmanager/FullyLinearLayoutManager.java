/*
 * A LinearLayoutManager with auto-measure always on, so the RecyclerView sizes itself from its
 * laid-out children rather than from the space its parent offers.
 */
package com.valritia.productions.gardenworld.maas.utils.recycleviewmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 竖直的 LinearLayoutManager，按全部行测量高度，RecyclerView 放在 ScrollView 里时显示所有行
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
