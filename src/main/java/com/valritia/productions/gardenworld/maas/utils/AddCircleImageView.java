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
 * 添加图片的底部菜单：相册、拍照、录音、取消。
 * The tapped button goes to the caller's listener (told apart by id), then the menu closes.
 */
public class AddCircleImageView extends PopupWindow {

	/**
	 * showSound: whether the 录音 entry is offered.
	 */
	public AddCircleImageView(Context context, final View.OnClickListener itemsOnClick, boolean showSound) {
		super(context);
		final View view = LayoutInflater.from(context).inflate(R.layout.add_circle_image_view, null);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemsOnClick.onClick(v);
				dismiss();
			}
		};
		view.findViewById(R.id.btn_photo).setOnClickListener(click);
		view.findViewById(R.id.btn_cameia).setOnClickListener(click);
		view.findViewById(R.id.btn_sound).setOnClickListener(click);
		view.findViewById(R.id.btn_cancel).setOnClickListener(click);
		view.findViewById(R.id.btn_sound).setVisibility(showSound ? View.VISIBLE : View.GONE);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// a tap on the dimmed area above the buttons closes the menu
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getY() < view.findViewById(R.id.pop_layout).getTop()) {
					dismiss();
				}
				return true;
			}
		});
	}
}
