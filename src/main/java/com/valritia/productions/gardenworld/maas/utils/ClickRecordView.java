/*
 * Shows a bottom popup menu whose three buttons share one wrapper listener. Each tap first runs
 * the caller's listener with the tapped view and then dismisses the popup. A touch released above
 * the menu panel also dismisses it.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 视频的底部菜单：播放（btn_photo）、删除（btn_cameia）、取消（btn_cancel）。
 * The tapped button goes to the caller's listener, then the menu closes.
 */
public class ClickRecordView extends PopupWindow {

	public ClickRecordView(Context context, final View.OnClickListener itemsOnClick) {
		super(context);
		final View view = LayoutInflater.from(context).inflate(R.layout.click_record_view, null);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three buttons arrive here, so the caller tells them apart by v's id.
				itemsOnClick.onClick(v);
				dismiss();
			}
		};
		view.findViewById(R.id.btn_photo).setOnClickListener(click);
		view.findViewById(R.id.btn_cameia).setOnClickListener(click);
		view.findViewById(R.id.btn_cancel).setOnClickListener(click);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// The 0xb0 alpha dims the screen around the menu fairly strongly.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An ACTION_UP above pop_layout's top means the finger lifted on the dimmed area
				// over the panel, which closes the popup. Returning true consumes every touch on
				// the root view.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getY() < view.findViewById(R.id.pop_layout).getTop()) {
					dismiss();
				}
				return true;
			}
		});
	}
}
