/*
 * A no-op callback base for ZSwipeItem events, so subclasses override only what they need. The
 * start events fire when a drag or close() begins. onOpen and onClose fire only when the item
 * settles in a changed state.
 */
package com.valritia.productions.gardenworld.maas.utils.zlistview.listener;

import com.valritia.productions.gardenworld.maas.utils.zlistview.widget.ZSwipeItem;

/**
 * 滑动条目的回调，只需覆盖用到的方法
 */
public class SimpleSwipeListener {

    public void onStartOpen(ZSwipeItem layout) {
    }

    public void onOpen(ZSwipeItem layout) {
    }

    public void onStartClose(ZSwipeItem layout) {
    }

    public void onClose(ZSwipeItem layout) {
    }

    /** 上层移动到新位置 */
    public void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset) {
    }

    /** 手指松开时的速度 */
    public void onHandRelease(ZSwipeItem layout, float xvel, float yvel) {
    }
}
