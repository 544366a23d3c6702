/*
 * Measures the list at its full content height instead of as a scrolling window.
 */
package com.valritia.productions.gardenworld.maas.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的 ListView：测量时展开全部行，放在 ScrollView 里使用。
 */
public class UnSlideListView extends ListView {

	public UnSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest value the 30-bit size field of a MeasureSpec
		// holds, so AT_MOST lets every row count.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
