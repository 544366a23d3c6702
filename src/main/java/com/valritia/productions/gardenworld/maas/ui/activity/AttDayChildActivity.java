/*
 * Shows one day's attendance counts for the current grade class and lets the user move between
 * days. initViews binds the views, the date picker and the refresh button. initEvents uses those
 * views and the "data" extra, then picks the starting day and calls request. request fetches
 * counts from web service "168" on an AsyncTask, keeps the result in returnData and posts a
 * message that mHandler turns into "count/total" labels and tap targets opening
 * AttendanceDailyActivity. The three day strings currentYd, currentTd and currentTod, all in the
 * "yyyy年MM月dd" form, are shared state that the picker, getLastDay and getNextDay move together,
 * with c used as scratch.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 日出勤详情
 */
public class AttDayChildActivity extends BaseActivity {
	private TextView tvTitle;
	private Button btnOk;
	/**
	 * Scratch calendar created in initEvents and reused by every date shift; code sets its time
	 * before each add so a shift does not build on an earlier one.
	 */
	private Calendar c;
	private LinearLayout layma;
	private LinearLayout layml;
	private LinearLayout layaa;
	private LinearLayout layal;
	/**
	 * The "data" extra: the literal "data" starts the screen on today, and any other value is read
	 * as a yyyy-MM-dd date.
	 */
	private String data;
	/**
	 * Result map of the last successful request, written by the background task and read by
	 * mHandler on the main thread after onPostExecute posts a message.
	 */
	private Object returnData = null;
	private TextView tvma;
	private TextView tval;
	private TextView tvml;
	private TextView tvaa;
	/** 当前的时间 **/
	private String currentTd;
	/**
	 * Yesterday and tomorrow relative to currentTd, in the same "yyyy年MM月dd" form; their labels
	 * drop the first five characters, "yyyy年", to show only "MM月dd".
	 */
	private String currentYd;
	private String currentTod;
	private TextView tvyd, tvtd, tvtod;
	/**
	 * format1 is the display form "yyyy年MM月dd"; format2 is the yyyy-MM-dd form sent as the request
	 * date.
	 */
	private SimpleDateFormat format1, format2;
	private RelativeLayout rlayCenter;
	/**
	 * 处理请求返回的出勤数据
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				if (returnData == null) {
					CommonTools.showShortToast(AttDayChildActivity.this,
							R.string.failedtogetdata);
				} else {
					Map<String, Object> data = (Map<String, Object>) returnData;
					if (data.get("datatype").equals(
							GenericIoDataType.EXCEPTION.toString())) {// 返回异常类型
						CommonTools.showLongToast(AttDayChildActivity.this, ""
								+ data.get("errormsg"));
					} else {
						int total = 0;
						if (data.containsKey("total")) {
							total = (Integer) data.get("total");
						}
						// An attmode other than "1", or none at all, gives the two-slot layout:
						// the middle rows are greyed out, keys "1" and "2" fill the first and last
						// rows, and only those two rows open details, with timeslots 1 and 2.
						if (!data.containsKey("attmode")
								|| !data.get("attmode").equals("1")) {
							layml.setBackgroundColor(getResources().getColor(
									R.color.gray));
							layaa.setBackgroundColor(getResources().getColor(
									R.color.gray));

							tvma.setText((data.containsKey("1") ? (Integer) data
									.get("1") : 0) + "/" + total);
							tval.setText((data.containsKey("2") ? (Integer) data
									.get("2") : 0) + "/" + total);

							layma.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Listeners read currentTd when tapped, so the detail screen
									// gets the day shown at that moment; replacing 年 and 月 with
									// "-" turns "yyyy年MM月dd" into yyyy-MM-dd.
									Intent intent = new Intent(
											AttDayChildActivity.this,
											AttendanceDailyActivity.class);
									intent.putExtra("title",
											StringUtils.getText(
													AttDayChildActivity.this,
													R.string.wakeupcall));
									intent.putExtra("timeslot", 1);
									intent.putExtra("date",
											(currentTd.replace("年", "-"))
													.replace("月", "-"));
									startActivity(intent);
								}
							});
							layal.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											AttDayChildActivity.this,
											AttendanceDailyActivity.class);
									intent.putExtra("title",
											StringUtils
													.getText(
															AttDayChildActivity.this,
															R.string.afternoonschool));
									intent.putExtra("timeslot", 2);
									intent.putExtra("date",
											(currentTd.replace("年", "-"))
													.replace("月", "-"));
									startActivity(intent);
								}
							});
						} else {
							// attmode "1" gives the four-slot layout: keys "1" to "4" fill the
							// rows from top to bottom, and each row opens details with the
							// matching timeslot 1 to 4.
							tvma.setText((data.containsKey("1") ? (Integer) data
									.get("1") : 0) + "/" + total);
							tvml.setText((data.containsKey("2") ? (Integer) data
									.get("2") : 0) + "/" + total);
							tvaa.setText((data.containsKey("3") ? (Integer) data
									.get("3") : 0) + "/" + total);
							tval.setText((data.containsKey("4") ? (Integer) data
									.get("4") : 0) + "/" + total);

							layma.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											AttDayChildActivity.this,
											AttendanceDailyActivity.class);
									intent.putExtra("title",
											StringUtils.getText(
													AttDayChildActivity.this,
													R.string.wakeupcall));
									intent.putExtra("timeslot", 1);
									intent.putExtra("date",
											(currentTd.replace("年", "-"))
													.replace("月", "-"));
									startActivity(intent);
								}
							});
							layml.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											AttDayChildActivity.this,
											AttendanceDailyActivity.class);
									intent.putExtra("title",
											StringUtils
													.getText(
															AttDayChildActivity.this,
															R.string.morningschool));
									intent.putExtra("timeslot", 2);
									intent.putExtra("date",
											(currentTd.replace("年", "-"))
													.replace("月", "-"));
									startActivity(intent);
								}
							});
							layaa.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											AttDayChildActivity.this,
											AttendanceDailyActivity.class);
									intent.putExtra("title",
											StringUtils
													.getText(
															AttDayChildActivity.this,
															R.string.afternoonroll));
									intent.putExtra("timeslot", 3);
									intent.putExtra("date",
											(currentTd.replace("年", "-"))
													.replace("月", "-"));
									startActivity(intent);
								}
							});
							layal.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											AttDayChildActivity.this,
											AttendanceDailyActivity.class);
									intent.putExtra("title",
											StringUtils
													.getText(
															AttDayChildActivity.this,
															R.string.afternoonschool));
									intent.putExtra("timeslot", 4);
									intent.putExtra("date",
											(currentTd.replace("年", "-"))
													.replace("月", "-"));
									startActivity(intent);
								}
							});
						}

					}
				}
				break;
			}
		}
	};

	/**
	 * Passes this screen's layout resource to BaseActivity.
	 */
	public AttDayChildActivity() {
		super(R.layout.activity_attdaychild);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		layma = (LinearLayout) findViewById(R.id.layma);
		layml = (LinearLayout) findViewById(R.id.layml);
		layaa = (LinearLayout) findViewById(R.id.layaa);
		layal = (LinearLayout) findViewById(R.id.layal);
		tvma = (TextView) findViewById(R.id.tvma);
		tvml = (TextView) findViewById(R.id.tvml);
		tvaa = (TextView) findViewById(R.id.tvaa);
		tval = (TextView) findViewById(R.id.tval);

		// Read here so initEvents can choose the starting day from it.
		data = this.getIntent().getStringExtra("data");

		tvyd = (TextView) findViewById(R.id.tvyd);
		tvtd = (TextView) findViewById(R.id.tvtd);
		tvtod = (TextView) findViewById(R.id.tvtod);
		rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);
		rlayCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on the device's current date, not on the day being shown.
				Calendar calendar = Calendar.getInstance();
				DatePickerDialog dialog = new DatePickerDialog(
						AttDayChildActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker datePicker,
									int year, int month, int day) {

								// 今日
								try {
									// Picker months are zero-based, hence month + 1. The built
									// text ends in "日", which format1's pattern lacks; parse stops
									// where the pattern ends and ignores it. Round-tripping
									// through format1 pads the fields, so month index 2 and day 5
									// become "03月05".
									currentTd = format1.format(format1
											.parse(year + "年" + (month + 1)
													+ "月" + day + "日"));// 获得当前的日期
									tvtd.setText(currentTd);
									c.setTime(format1.parse(year + "年"
											+ (month + 1) + "月" + day + "日"));
									c.add(Calendar.DATE, -1);
									currentYd = format1.format(c.getTime());// 获得昨天的日期
									tvyd.setText(currentYd.substring(5,
											currentYd.length()));

									// c still holds yesterday here, so it is reset to the picked
									// day before adding one.
									c.setTime(format1.parse(year + "年"
											+ (month + 1) + "月" + day + "日"));
									c.add(Calendar.DATE, 1);
									currentTod = format1.format(c.getTime());// 获得
																				// 明天的日期
									tvtod.setText(currentTod.substring(5,
											currentYd.length()));
								} catch (ParseException e) {
									e.printStackTrace();
								}

								try {
									// The request uses the yyyy-MM-dd form of the picked day and
									// runs even if the label updates above threw.
									request(format2.format(format1.parse(year
											+ "年" + (month + 1) + "月" + day + "日")));
								} catch (ParseException e) {
									e.printStackTrace();
								}

							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();

			}
		});

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setText(StringUtils.getText(AttDayChildActivity.this,
				R.string.refresh));

		tvTitle.setText(StringUtils.getText(AttDayChildActivity.this,
				R.string.dailyattendancemanagement));
		tvTitle.getPaint().setFakeBoldText(true);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refresh reloads currentTd; replacing 年 and 月 with "-" gives yyyy-MM-dd, the same
				// form format2 produces.
				request((currentTd.replace("年", "-")).replace("月", "-"));

			}
		});

	}

	@Override
	protected void initEvents() {
		// Created here, so c, format1 and format2 exist only once initEvents has run; the picker,
		// the arrows and refresh all depend on them.
		c = Calendar.getInstance();
		// 设置日期格式
		format1 = new SimpleDateFormat("yyyy年MM月dd"); // 今天
		format2 = new SimpleDateFormat("yyyy-MM-dd"); // 给webservice的

		// The "data" value starts the screen on today: the request goes out first, then yesterday
		// and tomorrow are taken from a fresh current date.
		if (data.equals("data")) {
			if (data.equals("data")) {
				// 今日
				Date date = c.getTime();
				currentTd = format1.format(date);// 获得当前的日期
				tvtd.setText(currentTd);

				request(format2.format(date));

				/** 日 **/
				c.setTime(new Date());
				// 昨日
				c.add(Calendar.DATE, -1);
				currentYd = format1.format(c.getTime());// 获得昨天的日期
				tvyd.setText(currentYd.substring(5, currentYd.length()));

				// 明天
				c.setTime(new Date());
				c.add(Calendar.DATE, 1);
				currentTod = format1.format(c.getTime());// 获得 明天的日期
				tvtod.setText(currentTod.substring(5, currentYd.length()));
			}
		} else if (data != null || !data.isEmpty()) {
			request(data);
			String mdate = data.substring(0, 4) + "年" + data.substring(5, 7)
					+ "月" + data.substring(8, 10);
			try {
				c.setTime(dateFormat02.parse(mdate));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			currentTd = dateFormat02.format(c.getTime());// 获得当前的日期

			// c is shifted by -1 for yesterday and then by +2 from there to reach tomorrow,
			// because it is not reset in between.
			c.add(Calendar.DATE, -1);
			currentYd = dateFormat02.format(c.getTime());// 获得昨天的日期
			c.add(Calendar.DATE, 2);
			currentTod = dateFormat02.format(c.getTime());// 获得 明天的日期

			tvyd.setText(currentYd.substring(5, currentYd.length()));
			// Today's label keeps the year; yesterday and tomorrow drop it.
			tvtd.setText(currentTd.substring(0, currentTd.length()));
			tvtod.setText(currentTod.substring(5, currentTod.length()));

		}

	}

	/**
	 * Moves all three days back by one; the View argument is not used.
	 */
	public void turnleft(View view) {
		getLastDay();
	}

	public void turnright(View view) {
		getNextDay();
	}

	/**
	 * Each of the three days is parsed, shifted and written back in its own try block, so a failed
	 * parse leaves only that day unchanged. Calendar.add rolls over month and year ends, so
	 * "03月01" moves to the last day of February. Only the today block sends a request, using the
	 * yyyy-MM-dd form.
	 */
	public void getLastDay() {
		// 昨日
		try {
			Date date = format1.parse(currentYd);
			c.setTime(date);
			c.add(Calendar.DATE, -1);
			tvyd.setText(format1.format(c.getTime()).substring(5,
					format1.format(c.getTime()).length()));
			currentYd = format1.format(c.getTime());// 获得 昨日的日期

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 今日
		try {
			Date date = format1.parse(currentTd);
			c.setTime(date);
			c.add(Calendar.DATE, -1);
			tvtd.setText(format1.format(c.getTime()));
			currentTd = format1.format(c.getTime());// 获得 当前的日期
			request(format2.format(c.getTime()));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// 明日
		try {
			Date date = format1.parse(currentTod);
			c.setTime(date);
			c.add(Calendar.DATE, -1);
			tvtod.setText(format1.format(c.getTime()).substring(5,
					format1.format(c.getTime()).length()));
			currentTod = format1.format(c.getTime());// 获得 明日的日期
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of getLastDay with +1 for each day; the request is again sent from the today block.
	 */
	public void getNextDay() {
		// 昨日
		try {
			Date date = format1.parse(currentYd);
			c.setTime(date);
			c.add(Calendar.DATE, 1);
			tvyd.setText(format1.format(c.getTime()).substring(5,
					format1.format(c.getTime()).length()));
			currentYd = format1.format(c.getTime());// 获得 昨日的日期
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 今日
		try {
			Date date = format1.parse(currentTd);
			c.setTime(date);
			c.add(Calendar.DATE, 1);
			tvtd.setText(format1.format(c.getTime()));
			currentTd = format1.format(c.getTime());// 获得 当前的日期
			request(format2.format(c.getTime()));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// 明日
		try {
			Date date = format1.parse(currentTod);
			c.setTime(date);
			c.add(Calendar.DATE, 1);
			tvtod.setText(format1.format(c.getTime()).substring(5,
					format1.format(c.getTime()).length()));
			currentTod = format1.format(c.getTime());// 获得 明日的日期
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取列表数据
	 */
	public void request(final String date) {
		// The loading dialog is dismissed in onPostExecute on both outcomes. The map passed to
		// putAsyncTask is not read; doInBackground builds its own arguments.
		showLoadingDialog();
		Map<String, Object> arguments = new HashMap<String, Object>();
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				// Arguments are type 0, the current grade class id and the yyyy-MM-dd date. A
				// response of type EXCEPTION, or any thrown exception, returns false and leaves
				// returnData unchanged.
				Map<String, Object> arguments = new HashMap<String, Object>();
				arguments.put("type", 0);
				arguments.put("gcid", baseApplication.getGradeClass().getGcId());
				arguments.put("date", date);
				WebserviceResponse wsdata;
				try {
					wsdata = Webservice.request("168", arguments);
					if (wsdata.getDataType() == GenericIoDataType.EXCEPTION) {
						return false;
					} else {
						returnData = wsdata.getConcreteDataObject();// 获取返回的数据
					}
				} catch (Exception e1) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean isTrue) {
				super.onPostExecute(isTrue);
				dismissLoadingDialog();
				// On success the map reaches mHandler through a message with arg1 = 1; on failure
				// only a toast is shown.
				if (isTrue) {
					Message msg = new Message();
					msg.arg1 = 1; // 获取请求数据
					mHandler.sendMessage(msg);
				} else {
					CommonTools.showShortToast(AttDayChildActivity.this,
							R.string.failedtogetdata);
				}
			}
		}, arguments);
	}

	/**
	 * Same pattern as format1; initEvents uses it when a date is passed in.
	 */
	SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM月dd");

	/**
	 * Closes this screen.
	 */
	public void onBackBtn(View v) {
		finish();
	}

}
