package com.valritia.productions.gardenworld.maas.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 加载中的对话框：转动的进度圈和一行提示文字。
 * A tap outside does not close it; the back key still does.
 */
public class FlippingLoadingDialog extends Dialog {

	public FlippingLoadingDialog(Context context, String text) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_flipping_loading);
		((TextView) findViewById(R.id.tvLoadingText)).setText(text);
		setCanceledOnTouchOutside(false);
	}
}
