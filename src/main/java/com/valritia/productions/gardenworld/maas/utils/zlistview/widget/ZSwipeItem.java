/*
 * A two-layer row that slides its surface (last child) sideways to reveal its bottom layer (first
 * child). ViewDragHelper captures and clamps the drag and settles on release. Each new position is
 * stored in surfaceLeft, and the bottom layer is re-laid out from it, so a relayout keeps the open
 * state. The open flag changes only when the helper goes idle in a changed state, which is also
 * when listeners get onOpen or onClose. While closed, every touch goes to onTouchEvent. There a
 * tap or long press that did not move is forwarded to the enclosing AdapterView row.
 */
package com.valritia.productions.gardenworld.maas.utils.zlistview.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.valritia.productions.gardenworld.maas.utils.zlistview.enums.DragEdge;
import com.valritia.productions.gardenworld.maas.utils.zlistview.enums.ShowMode;
import com.valritia.productions.gardenworld.maas.utils.zlistview.listener.SimpleSwipeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 可滑动的条目：第一个子 View 是下层（例如删除按钮），最后一个是上层。把上层往拖动边拖，
 * 拖过下层宽度的一半松手就打开，否则收回。收起时的点击和长按当作所在列表这一行的点击和长按；
 * 打开时下层的按钮可以点，点上层就收起。
 */
public class ZSwipeItem extends FrameLayout {

    /**
     * Drives both finger drags and the settle animations continued in computeScroll.
     */
    private final ViewDragHelper dragHelper;
    /**
     * Movement below this distance still counts as a tap or a long press.
     */
    private final int touchSlop;
    private final List<SimpleSwipeListener> listeners = new ArrayList<SimpleSwipeListener>();
    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge dragEdge = DragEdge.Right;
    /** 上层的左边位置，0 为收起 */
    private int surfaceLeft;
    /**
     * Settled state as of the last idle moment. It can lag behind surfaceLeft while a drag or
     * settle is running.
     */
    private boolean open;
    private float downX, downY;
    /**
     * Per-gesture flags, reset on each down event.
     */
    private boolean moved, longPressed;

    /**
     * Posted on down and cancelled by movement, up or cancel. When it fires, it sets longPressed
     * so the later up event does not also click.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            performItemClick(true);
        }
    };

    public ZSwipeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the surface can be grabbed; the bottom layer never moves under the finger.
                return child == getSurfaceView();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return range();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // For the Right edge, left stays in [-range, 0]: with range 120, -150 becomes -120
                // and 30 becomes 0. For the Left edge it stays in [0, range].
                return dragEdge == DragEdge.Right ? Math.max(-range(), Math.min(0, left)) : Math.max(0, Math.min(range(), left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // Recording the offset lets onLayout and layoutBottom place both layers from it.
                surfaceLeft = left;
                layoutBottom();
                for (SimpleSwipeListener l : listeners) {
                    l.onUpdate(ZSwipeItem.this, left, top);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                for (SimpleSwipeListener l : listeners) {
                    l.onHandRelease(ZSwipeItem.this, xvel, yvel);
                }
                int target = 0;
                // The threshold uses integer half the range. With range 120, a release at -70
                // opens to -120 and a release at -50 closes to 0.
                if (Math.abs(releasedChild.getLeft()) > range() / 2) {
                    target = dragEdge == DragEdge.Right ? -range() : range();
                }
                dragHelper.settleCapturedViewAt(target, 0);
                // Starts the animation frames; computeScroll keeps them going until the settle
                // ends.
                ViewCompat.postInvalidateOnAnimation(ZSwipeItem.this);
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // Start events read open before the drag changes it. Dragging an open item reports
                // onStartClose, and dragging a closed one reports onStartOpen.
                if (state == ViewDragHelper.STATE_DRAGGING) {
                    for (SimpleSwipeListener l : listeners) {
                        if (open) {
                            l.onStartClose(ZSwipeItem.this);
                        } else {
                            l.onStartOpen(ZSwipeItem.this);
                        }
                    }
                } else if (state == ViewDragHelper.STATE_IDLE && open != (surfaceLeft != 0)) {
                    open = surfaceLeft != 0;
                    for (SimpleSwipeListener l : listeners) {
                        if (open) {
                            l.onOpen(ZSwipeItem.this);
                        } else {
                            l.onClose(ZSwipeItem.this);
                        }
                    }
                }
            }
        });
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void setDragEdge(DragEdge edge) {
        if (edge != dragEdge) {
            dragEdge = edge;
            // The old offset has the wrong sign for the new clamp range, so the item is reset to
            // closed.
            surfaceLeft = 0;
            open = false;
        }
        requestLayout();
    }

    public void addSwipeListener(SimpleSwipeListener listener) {
        listeners.add(listener);
    }

    /** 收回上层 */
    public void close() {
        // An item that is already closed sends no events.
        if (surfaceLeft == 0) {
            return;
        }
        for (SimpleSwipeListener l : listeners) {
            l.onStartClose(this);
        }
        // The slide reaches idle through the drag callback, which updates open and sends onClose.
        // When the helper reports no movement is needed, no frame is scheduled.
        if (dragHelper.smoothSlideViewTo(getSurfaceView(), 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private View getSurfaceView() {
        // The layout needs at least two children: the last is the surface and the first is the
        // bottom layer.
        return getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    private int range() {
        // The drag distance equals the bottom layer's measured width.
        return getBottomView().getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout's own placement is replaced. The surface is shifted by surfaceLeft and keeps
        // the full item width.
        getSurfaceView().layout(surfaceLeft, 0, surfaceLeft + getWidth(), getHeight());
        layoutBottom();
    }

    private void layoutBottom() {
        int w = range();
        int left;
        if (dragEdge == DragEdge.Right) {
            // With width 400 and a bottom width of 120 on the Right edge, LayDown keeps the bottom
            // fixed at 280..400. PullOut places it at surfaceLeft+400, so it reaches 280 when
            // fully open.
            left = showMode == ShowMode.LayDown ? getWidth() - w : surfaceLeft + getWidth();
        } else {
            // On the Left edge, LayDown fixes the bottom at 0..w. PullOut places it just left of
            // the surface, so with w 120 and surfaceLeft 120 it starts at 0.
            left = showMode == ShowMode.LayDown ? 0 : surfaceLeft - w;
        }
        getBottomView().layout(left, 0, left + w, getHeight());
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 收起时自己处理全部触摸；打开时下层按钮照常收到点击，拖动上层时才拦截
        return dragHelper.shouldInterceptTouchEvent(ev) || !open;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The helper sees every event first, so dragging works while tap and long-press tracking
        // run alongside.
        dragHelper.processTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                longPressed = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Once movement passes the slop in either direction, the gesture is no longer a
                // tap, and the pending long press is dropped.
                if (!moved && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                    moved = true;
                    removeCallbacks(longPress);
                }
                if (moved && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    // 横向拖动时列表不再拿走触摸去滚动
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                // Only a still touch with no long press counts as a tap. On an open item it
                // closes; on a closed one it clicks the list row.
                if (!moved && !longPressed) {
                    if (open) {
                        close();
                    } else {
                        performItemClick(false);
                    }
                }
                break;
            default:
                // Cancel and other actions also drop the pending long press.
                removeCallbacks(longPress);
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /** 所在列表这一行的点击或长按 */
    private void performItemClick(boolean longClick) {
        View row = this;
        ViewParent parent = getParent();
        // Climbs the parents until reaching an AdapterView, keeping in row the list's direct child
        // that contains this item.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        // Outside any AdapterView, taps and long presses do nothing.
        if (!(parent instanceof AdapterView)) {
            return;
        }
        AdapterView<?> list = (AdapterView<?>) parent;
        // Gives INVALID_POSITION when the row is not one of the list's current children, and then
        // nothing happens.
        int position = list.getPositionForView(row);
        if (position == AdapterView.INVALID_POSITION) {
            return;
        }
        long id = list.getItemIdAtPosition(position);
        if (!longClick) {
            // Uses the list's own item-click path, so its OnItemClickListener runs as if the row
            // itself were tapped.
            list.performItemClick(row, position, id);
        } else if (list.getOnItemLongClickListener() != null) {
            // The long-press listener is called directly, and only when one is set.
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, id);
        }
    }
}
