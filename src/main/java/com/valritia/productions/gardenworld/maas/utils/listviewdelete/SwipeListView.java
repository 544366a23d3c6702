/*
 * A ListView whose rows can reveal a delete view (id tvDelete) with a left swipe. The down event
 * records where the touch started and which row it hit. The up event decides whether the gesture
 * was a swipe. At most one delete view is shown at a time: it is remembered in shownDelete and
 * hidden before any other row is handled.
 */
package com.valritia.productions.gardenworld.maas.utils.listviewdelete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 左滑显示删除按钮的 ListView：向左滑动一行显示该行的删除按钮（id 为 tvDelete），向右滑动或滑动其他行时隐藏
 */
public class SwipeListView extends ListView {
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View shownDelete;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // The row is fixed at the down point. A touch that lands outside any row gives
            // INVALID_POSITION, and the matching up event is then ignored.
            downPosition = pointToPosition((int) downX, (int) downY);
        } else if (ev.getAction() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION) {
            float dx = ev.getX() - downX;
            // A swipe counts only when it travels further than the touch slop and further sideways
            // than vertically. For example, dx -60 with dy 10 qualifies, while dx -60 with dy 80
            // does not.
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                if (shownDelete != null) {
                    shownDelete.setVisibility(View.GONE);
                    shownDelete = null;
                }
                // The child index is the adapter position minus the first visible position, so
                // position 12 with first visible 10 is child 2. The result is null if that row has
                // scrolled away.
                View row = getChildAt(downPosition - getFirstVisiblePosition());
                if (dx < 0 && row != null && row.findViewById(R.id.tvDelete) != null) {
                    shownDelete = row.findViewById(R.id.tvDelete);
                    shownDelete.setVisibility(View.VISIBLE);
                }
                // Turning the up event into a cancel keeps the list from also treating the swipe
                // as an item click.
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(ev);
    }
}
