/*
 * Holds a Calendar seeded from a "yyyy-MM-dd HH:mm" string. On request it shows an AlertDialog
 * with a date picker above a 24-hour time picker, both set to that time. The positive button
 * writes the picked moment back to the calendar and into the given EditText in the same format.
 * Because the calendar is kept, a second dialog from the same object opens at the last value set.
 */
package com.valritia.productions.gardenworld.maas.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框：选好后把 "yyyy-MM-dd HH:mm" 写进输入框。
 */
public class DateTimePickDialogUtil {
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private final Activity activity;
	private final Calendar calendar = Calendar.getInstance();

	/**
	 * @param initDateTime 初始时间，格式同上；为空或无法解析时用当前时间
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		if (initDateTime != null) {
			try {
				// SimpleDateFormat is lenient by default, so minute 75 rolls into the next hour
				// with minute 15. Text that cannot be parsed leaves the calendar at the moment of
				// construction.
				calendar.setTime(format.parse(initDateTime));
			} catch (ParseException e) {
				// 保留当前时间
			}
		}
	}

	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		final DatePicker datePicker = new DatePicker(activity);
		final TimePicker timePicker = new TimePicker(activity);
		// Calendar.MONTH is zero-based, the same as DatePicker's month, so no offset is needed.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		// The title shows the starting time and does not follow the pickers while they are
		// changed.
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(format.format(calendar.getTime()))
				.setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Seconds keep their earlier value, but the format drops them, so the text
						// shows only minutes.
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(format.format(calendar.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.show();
		return dialog;
	}
}
