/*
 * Moves rows of a LessonAdapter list in place with a press-and-release gesture.
 * onInterceptTouchEvent claims a touch that starts in the drag zone. onTouchEvent moves the item
 * on release, renumbers every row, redraws the list and posts to lsHandler. The zone is measured
 * from the width given to setWidth, not from the view's own size, so setWidth and setLsHandler
 * must be called before any drag.
 */
package com.valritia.productions.gardenworld.maas.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.ui.adapter.LessonAdapter;

/**
 * 可拖动排序的课程列表：按住一行右侧五分之一（拖动区）拖到另一行松开，该课程移到那个位置，
 * 各节课按新顺序重新编号（orderno 从 1 开始），然后向页面发送 arg1 为 1001 的消息（课程有改动待保存）
 */
public class DraggableListView extends ListView {
    private Handler lsHandler;
    private int width;
    /**
     * Adapter position of the row pressed in the drag zone, or INVALID_POSITION when no drag is
     * under way; it is the only state the two touch methods share.
     */
    private int dragPosition = INVALID_POSITION;

    public DraggableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLsHandler(Handler lsHandler) {
        this.lsHandler = lsHandler;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // With width 500 the zone is x from 400 up; a press left of it, or below the last row
            // where pointToPosition finds no row, starts no drag.
            dragPosition = ev.getX() >= width * 4 / 5 ? pointToPosition((int) ev.getX(), (int) ev.getY()) : INVALID_POSITION;
            if (dragPosition != INVALID_POSITION) {
                // Returning true sends the rest of the gesture to onTouchEvent instead of to the
                // row's children.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            int dropPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (dropPosition != INVALID_POSITION && dropPosition != dragPosition) {
                BindList list = ((LessonAdapter) getAdapter()).getNowBindlist();
                // Removing and then inserting moves the row: dragging index 1 to index 4 puts it
                // at 4 and shifts the rows that were at 2 to 4 up by one.
                BindItem item = list.get(dragPosition);
                list.remove(dragPosition);
                list.add(dropPosition, item);
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).put("orderno", i + 1);
                }
                ((LessonAdapter) getAdapter()).notifyDataSetChanged();
                Message msg = new Message();
                msg.arg1 = 1001;
                lsHandler.sendMessage(msg);
            }
            // Reset after every release, whether or not a drop happened, so the next press starts
            // with no drag.
            dragPosition = INVALID_POSITION;
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            dragPosition = INVALID_POSITION;
        }
        return true;
    }
}
