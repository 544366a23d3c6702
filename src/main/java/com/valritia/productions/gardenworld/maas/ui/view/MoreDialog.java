/*
 * A dialog themed by R.style.moredialog whose window is pinned to the top-right corner and closes
 * on a touch outside it.
 */
package com.valritia.productions.gardenworld.maas.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 标题栏“更多”按钮下的菜单：显示在右上角，点外面就关闭。
 */
public class MoreDialog extends Dialog {

	public MoreDialog(Context context) {
		super(context, R.style.moredialog);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		WindowManager.LayoutParams lp = window.getAttributes();
		// just below the title bar
		lp.y = getContext().getResources().getDimensionPixelSize(R.dimen.more_dialog_top);
		// With TOP gravity, lp.y is an offset down from the top edge, so the dimension moves the
		// window down by that amount.
		window.setAttributes(lp);
	}
}
