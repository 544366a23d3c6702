package com.valritia.productions.gardenworld.maas.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 录音的底部窗口：播放、录音（保存）、删除三个按钮，录好后显示确定。
 * Every button goes to the caller's listener, which drives the recording and switches the images
 * through the static views and bitmaps below (the latest window's). The window closes only when
 * the caller dismisses it or on the back key.
 */
public class RecorderView extends PopupWindow {

	public static TextView tvPrompt;
	public static ImageView imgPlayering;
	public static ImageView imgSave;
	public static ImageView imgDel;
	public static LinearLayout layOk;

	public static Bitmap bipPlayer;
	public static Bitmap bipUnPlayer;
	public static Bitmap bipSave;
	public static Bitmap bipUnSave;
	public static Bitmap bipDel;
	public static Bitmap bipUnDel;

	/**
	 * exists: a recording has already been saved, so it can be played, deleted or confirmed, and
	 * a new one is not recorded until it is deleted.
	 */
	public RecorderView(Context context, View.OnClickListener itemsOnClick, boolean exists) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.recorder_view, null);
		bipPlayer = BitmapFactory.decodeResource(context.getResources(), R.drawable.recorder_play);
		bipUnPlayer = BitmapFactory.decodeResource(context.getResources(), R.drawable.recorder_play_un);
		bipSave = BitmapFactory.decodeResource(context.getResources(), R.drawable.recorder_save);
		bipUnSave = BitmapFactory.decodeResource(context.getResources(), R.drawable.recorder_save_un);
		bipDel = BitmapFactory.decodeResource(context.getResources(), R.drawable.recorder_del);
		bipUnDel = BitmapFactory.decodeResource(context.getResources(), R.drawable.recorder_del_un);

		tvPrompt = (TextView) view.findViewById(R.id.tvPrompt);
		imgPlayering = (ImageView) view.findViewById(R.id.imgPlayering);
		imgSave = (ImageView) view.findViewById(R.id.imgSave);
		imgDel = (ImageView) view.findViewById(R.id.imgDel);
		layOk = (LinearLayout) view.findViewById(R.id.layOk);
		Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		if (exists) {
			tvPrompt.setText(R.string.recorder_prompt_saved);
			imgPlayering.setImageBitmap(bipPlayer);
			imgDel.setImageBitmap(bipDel);
			imgSave.setImageBitmap(bipUnSave);
			layOk.setVisibility(View.VISIBLE);
		} else {
			tvPrompt.setText(R.string.recorder_prompt_record);
			imgPlayering.setImageBitmap(bipUnPlayer);
			imgDel.setImageBitmap(bipUnDel);
			imgSave.setImageBitmap(bipSave);
			layOk.setVisibility(View.GONE);
		}
		imgPlayering.setOnClickListener(itemsOnClick);
		imgSave.setOnClickListener(itemsOnClick);
		imgDel.setOnClickListener(itemsOnClick);
		btnConfirm.setOnClickListener(itemsOnClick);
		btnCancel.setOnClickListener(itemsOnClick);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
