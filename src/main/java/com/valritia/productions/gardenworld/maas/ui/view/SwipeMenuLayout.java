/*
 * Lays its children side by side and reveals those after the first by scrolling its own content
 * left. onInterceptTouchEvent decides when a horizontal drag takes over from the children.
 * onTouchEvent then moves scrollX between 0 and the total menu width, and release snaps it fully
 * open or shut.
 */
package com.valritia.productions.gardenworld.maas.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 左滑出菜单的列表项：第一个子视图占满宽度，其余子视图（菜单按钮）排在它右边，
 * 向左拖动露出菜单，松手时过半则展开，否则收回；quickClose 立即收回。
 */
public class SwipeMenuLayout extends ViewGroup {

	private final int touchSlop;
	private float downX, lastX;
	private boolean dragging;

	public SwipeMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The first child gets exactly the parent's width, so the menu children start beyond
			// the right edge; the rest keep the widths their layout params ask for.
			int childWidth = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width);
			child.measure(childWidth, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	private int menuWidth() {
		int width = 0;
		for (int i = 1; i < getChildCount(); i++) {
			width += getChildAt(i).getMeasuredWidth();
		}
		return width;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
			// Once the move passes the touch slop, the parent, such as a list, is asked not to
			// take the gesture away.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				return true;
			case MotionEvent.ACTION_MOVE:
				int x = (int) (getScrollX() + lastX - ev.getX());
				// Moving the finger left by 30 pixels raises scrollX by 30; the result is clamped
				// to 0..menuWidth.
				scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
				lastX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// With a 200-pixel menu, a release at scrollX 120 opens to 200 and a release at 90
				// closes to 0.
				scrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0, 0);
				dragging = false;
				return true;
			default:
				return super.onTouchEvent(ev);
		}
	}

	public void quickClose() {
		scrollTo(0, 0);
	}
}
