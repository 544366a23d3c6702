/*
 * Shows a full-width popup with a date picker set to today and sends exactly one result to an
 * IPickDate. The confirm button sets the reported flag and sends the date before it dismisses, so
 * the dismiss listener that runs next skips the cancel. Any other way of closing reaches only the
 * dismiss listener, which reports a cancel.
 */
package com.valritia.productions.gardenworld.maas.Datepicker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maaslib.R;

import java.util.Calendar;

/**
 * 选择日期的弹出窗口，打开时是今天。
 * 确定 reports the picked date with months counted from 1; 取消, the back key or a tap outside
 * reports a cancel. Each window reports once.
 */
public class DateWindow extends PopupWindow {

	private IPickDate pickDate;
	private DatePicker datePicker;
	/**
	 * Shared by the confirm handler and the dismiss listener, so whichever runs first is the only
	 * one that reports.
	 */
	private boolean reported = false;

	public DateWindow(Context context, IPickDate pickDate) {
		super(context);
		this.pickDate = pickDate;
		View view = LayoutInflater.from(context).inflate(R.layout.date_window, null);
		datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		Calendar today = Calendar.getInstance();
		// Calendar and DatePicker both count months from 0, so the value goes in unshifted; the +1
		// happens only on report.
		datePicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		view.findViewById(R.id.btnDateConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!reported) {
					reported = true;
					// Takes focus off the picker so a value still being typed into one of its
					// fields is applied before the reads below.
					datePicker.clearFocus();
					DateWindow.this.pickDate.onPickDate(datePicker.getYear(), datePicker.getMonth() + 1,
							datePicker.getDayOfMonth());
				}
				dismiss();
			}
		});
		view.findViewById(R.id.btnDateCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!reported) {
					reported = true;
					DateWindow.this.pickDate.onCancelPickDate();
				}
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, outside-touchable and a background together let a back press or an outside
		// tap dismiss the window, which then reports a cancel.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
