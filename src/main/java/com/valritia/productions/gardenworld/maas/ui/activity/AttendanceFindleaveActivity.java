/*
 * Shows one month of a class's leave records beside a calendar. getHttpResponse sends gc_id and a
 * yyyy-MM month to a web service on an AsyncTask and posts the result to mhHandler on the main
 * thread. formatLsDatas copies the records into listdatas (the whole month) and listdata (the rows
 * the adapter shows). The handler then marks days that have records on monthDateView and narrows
 * listdata to the selected day. The arrows and month labels call updateTitle to shift the three
 * labels, then request the month shown in tvTd; mouth must match that month, because every day
 * filter compares against it.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.entity.AttendanceFindleaveInfo;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.MonthDateView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceFindleaveActivity extends BaseActivity implements
		OnClickListener {

	private TextView tvTitle;
	private ListView listview;
	private DateWindow datepicker;
	private TextView tvYd;
	private TextView tvTd;
	private TextView tvTod;
	private TextView tv_s;
	private TextView tvLeaveCount;
	private ImageView imgTurnleft;
	private ImageView imgTurnright;
	private ImageView imageView;
	/**
	 * Month number from 1 to 12 of the displayed month, compared with characters 5–6 of each
	 * record's bgdate when filtering by day.
	 */
	private int mouth;

	/**
	 * Shared by every updateTitle case; each case calls setTime before adding months, so earlier
	 * offsets never carry over.
	 */
	private Calendar c = Calendar.getInstance();
	/**
	 * Format of the tvTd label and the currentYd/Td/Tod strings: four-digit year, 年, two-digit
	 * month; parsing it back gives the month to request.
	 */
	private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
	/**
	 * Previous, centered and next month in dateFormat02 form; updateTitle shifts all three
	 * together.
	 */
	private String currentYd;
	private String currentTd;
	private String currentTod;
	private MonthDateView monthDateView;
	private List<Integer> daysHasThingList;
	/**
	 * listdata holds the rows shown and is read directly by LeaveMonAdapter; listdatas keeps the
	 * full month, so day filters build a new list from it instead of shrinking it.
	 */
	private List<AttendanceFindleaveInfo> listdata = new ArrayList<AttendanceFindleaveInfo>();
	private List<AttendanceFindleaveInfo> listdatas = new ArrayList<AttendanceFindleaveInfo>();
	private LeaveMonAdapter adapter;

	public AttendanceFindleaveActivity() {
		super(R.layout.activity_attendance_findleave);
	}

	public void onBackBtn(View view) {
		Intent intent = new Intent(this, AttendanceActivity.class);
		startActivity(intent);
	}

	@Override
	protected void initViews() {

		Calendar calendar = Calendar.getInstance();
		System.out.println("日: " + calendar.get(Calendar.DATE));
		// Calendar.MONTH is zero-based, so adding one matches the 1–12 month taken from bgdate.
		mouth = calendar.get(Calendar.MONTH) + 1;
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(StringUtils.getText(this,
				R.string.leavequerymanagement));
		listview = (ListView) this.findViewById(R.id.lvfindleave);
		tvYd = (TextView) this.findViewById(R.id.tvyd);
		tvTd = (TextView) this.findViewById(R.id.tvtd);
		tvTod = (TextView) this.findViewById(R.id.tvtod);
		imgTurnleft = (ImageView) this.findViewById(R.id.imgTurnleft);
		imgTurnright = (ImageView) this.findViewById(R.id.imgTurnright);
		imageView = (ImageView) this.findViewById(R.id.imageView1);
		tv_s = (TextView) this.findViewById(R.id.tv_s);
		tvLeaveCount = (TextView) this.findViewById(R.id.tvvvv);

		// 新增请假
		LinearLayout layNewmail = (LinearLayout) this
				.findViewById(R.id.layNewmail);
		// Opens StudentLeave; when this activity comes back, onStart reloads the current month.
		layNewmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AttendanceFindleaveActivity.this,
						StudentLeave.class);
				startActivity(intent);

			}
		});

		monthDateView = (MonthDateView) findViewById(R.id.monthDateView);
		monthDateView.setDateClick(new MonthDateView.DateClick() {
			@Override
			public void onClickOnDate() {
				monthDateView
						.setmSelectBGColor(Color.parseColor("#F8AA45"));
				// Always filters from the full month, so picking a second day does not filter an
				// already-filtered list. Example: with mouth 3 and day 7 selected, a bgdate whose
				// characters 5–6 are "03" and 8–9 are "07" is kept.
				listdata = listdatas;
				List<AttendanceFindleaveInfo> list = new ArrayList<AttendanceFindleaveInfo>();
				for (int i = 0; i < listdata.size(); i++) {
					if (mouth == Integer.parseInt(listdata.get(i).getBgdate()
							.substring(5, 7))
							&& monthDateView.getmSelDay() == Integer
									.parseInt(listdata.get(i).getBgdate()
											.substring(8, 10))) {

						list.add(listdata.get(i));
					}
				}

				listdata = list;
				if (listdata.size() == 0) {
					tv_s.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				} else {
					tv_s.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
				// Needed because the adapter counts and reads listdata itself and is not told that
				// the field changed.
				adapter.notifyDataSetChanged();
				tvLeaveCount.setText("（请假人数" + listdata.size() + "人）");

			}
		});

		// The date listener above reads adapter only when a day is clicked, which is after this
		// assignment.
		adapter = new LeaveMonAdapter();
		listview.setAdapter(adapter);

		tvYd.setOnClickListener(this);
		tvTd.setOnClickListener(this);
		tvTod.setOnClickListener(this);
		imgTurnleft.setOnClickListener(this);
		imgTurnright.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Centers the labels on the current month and requests it on each start, so the list
			// is fresh after returning from another screen.
			this.updateTitle(
					dateFormat02.format(System.currentTimeMillis()),
					2);
		} catch (ParseException e) {
			Log.e("AttendanceFindleave", e.getMessage());
		}
		// Gives a yyyy-MM string; getHttpResponse takes the month from characters 5–6.
		getHttpResponse(dateFormat.format(new Date()));
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * Created on the main thread while the activity is built, so handleMessage runs there, and the
	 * background request can update views only by sending a message here.
	 */
	private Handler mhHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// A null obj means the request failed or threw, and the else branch clears
				// everything. If parsing throws, the catch empties both lists, and marking below
				// then runs on an empty list.
				if (msg.obj != null) {
					try {
						WebserviceResponse wr = (WebserviceResponse) msg.obj;
						List<AttendanceFindleaveInfo> list = wr
								.getConcreteArrayDataObject(AttendanceFindleaveInfo.class);
						AttendanceFindleaveActivity.this.formatLsDatas(list);
					} catch (Exception e) {
						e.printStackTrace();
						listdata = new ArrayList<AttendanceFindleaveInfo>();
						listdatas.clear();
						dismissLoadingDialog();
						Log.e("AttendanceFindleave", "请重试");
						CommonTools.showShortToast(AttendanceFindleaveActivity.this,
								R.string.failedtogetdata);
					}
					 // One entry per record starting in mouth, so a day appears more than once
					 // when several records share it.
					 daysHasThingList = new ArrayList<Integer>();
					boolean bb=false;
					for (int i = 0; i < listdata.size(); i++) {
						if (mouth == Integer.parseInt(listdata.get(i)
								.getBgdate().substring(5, 7))) {

							daysHasThingList.add(Integer.parseInt(listdata
									.get(i).getBgdate().substring(8, 10)));
						}
					}
					
						// The selected day's records (today's in the current month) are shown at
						// once only when some record starts on that day-of-month.
						Calendar calendar = Calendar.getInstance();
						System.out.println("日: " + calendar.get(Calendar.DATE));
						// When the centered label starts with the current month's text,
						// setTodayToView runs before the selected day is read, so the day used
						// below comes after that call.
						if (tvTd.getText().toString().startsWith(dateFormat02.format(calendar.getTime()))) {
							monthDateView.setTodayToView();
						}
						Integer date = monthDateView.getmSelDay();
						// Runs the same filter as the date click for the first marked day equal to
						// the selected day, then breaks. Each day that does not match sets the
						// count to zero first.
						for (int i = 0; i < daysHasThingList.size(); i++) {
							if (daysHasThingList.get(i) == date) {
								bb = true;
								listdata = listdatas;
								List<AttendanceFindleaveInfo> list = new ArrayList<AttendanceFindleaveInfo>();
								for (int j = 0; j < listdata.size(); j++) {
									if (mouth == Integer.parseInt(listdata.get(j).getBgdate().substring(5, 7)) && monthDateView.getmSelDay() == Integer.parseInt(listdata.get(j).getBgdate().toString().substring(8, 10))) 
									{
										list.add(listdata.get(j));
									}
								}
								listdata = list;
								if (listdata.size() == 0) {
									tv_s.setVisibility(View.VISIBLE);
									listview.setVisibility(View.GONE);
								} else {
									tv_s.setVisibility(View.GONE);
									listview.setVisibility(View.VISIBLE);
								}
								adapter.notifyDataSetChanged();
								tvLeaveCount.setText("（请假人数" + listdata.size() + "人）");
								break;
							} else {
								tvLeaveCount.setText("（请假人数0人）");
							}
						}
					
					// No record starts on the selected day, so the list is emptied and not left
					// with the whole month.
					if(bb==false){
						listdata = new ArrayList<AttendanceFindleaveInfo>();
						adapter.notifyDataSetChanged();
						tvLeaveCount.setText("（请假人数0人）");
					}
					monthDateView.setmSelectBGColor(getResources().getColor(R.color.goldyellow));
					monthDateView
							.setmCurrentColor(Color.parseColor("#000000"));
					monthDateView.setFocusable(true);
					monthDateView.setDaysHasThingList(daysHasThingList);
					break;
				} else {
					listdata = new ArrayList<AttendanceFindleaveInfo>();
					listdatas.clear();
					adapter.notifyDataSetChanged();
					tvLeaveCount.setText("（请假人数0人）");
					daysHasThingList = new ArrayList<Integer>();
					monthDateView.setmCurrentColor(Color.parseColor("#000000"));
					monthDateView.setFocusable(true);
					monthDateView.setDaysHasThingList(daysHasThingList);
					dismissLoadingDialog();
					CommonTools.showShortToast(
							AttendanceFindleaveActivity.this,
							R.string.nostudentleavethismonth);
				}

			}
		}
	};

	/**
	 * Fills both lists with the same records. An empty list shows the no-leave toast and leaves
	 * both empty; a null list throws, and the handler's catch handles it.
	 */
	public void formatLsDatas(List<AttendanceFindleaveInfo> list) {
		listdata = new ArrayList<AttendanceFindleaveInfo>();
		listdatas.clear();
		if (list.size() == 0) {
			CommonTools.showShortToast(
					AttendanceFindleaveActivity.this,
					R.string.nostudentleavethismonth);
		} else {
			for (int i = 0; i <= list.size() - 1; i++) {
				listdatas.add(list.get(i));
				listdata.add(list.get(i));
			}
		}
		adapter.notifyDataSetChanged();
		dismissLoadingDialog();
	}

	/**
	 * Left arrow and the previous label both step back; right arrow and the next label both step
	 * forward; the centered label opens a date picker. Any exception shows a toast and closes the
	 * activity.
	 */
	@Override
	public void onClick(View v) {
		try {
			int nRId = v.getId();
			if (nRId == R.id.imgTurnleft) {
				// Wraps from January to December. getHttpResponse later sets mouth again from the
				// new tvTd month.
				if (mouth == 1) {
					mouth = 12;
				} else {
					mouth = mouth - 1;
				}
				// Steps back from the next month. With labels 4, 5, 6, the months become 3, 4, 5.
				updateTitle(currentTod, 0);
				// Turns the new centered label back into yyyy-MM for the request.
				getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd
						.getText().toString())));

			} else if (nRId == R.id.tvyd) {

				updateTitle(currentTod, 0);
				getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd
						.getText().toString())));

			} else if (nRId == R.id.tvtd) {
				datepicker = new DateWindow(this, new IPickDate() {
					@Override
					public void onCancelPickDate() {
					}

					@Override
					public void onPickDate(int year, int momonth, int day) {
						try {

							updateTitle(
									year
											+ "年"
											+ (momonth < 10 ? "0" + momonth
													: momonth) + "月",
									2);

							// Month and day are not zero-padded here. Parsing with yyyy-MM reads
							// the month digits and ignores the rest, and formatting pads them, so
							// month 3 becomes yyyy-03.
							String date = year + "-" + momonth + "-" + day;

							mouth = momonth;
							getHttpResponse(dateFormat.format(
									dateFormat.parse(date)).toString());
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				});
				datepicker.showAtLocation(
						(View) AttendanceFindleaveActivity.this
								.findViewById(R.id.findLeaveForChild),
						Gravity.CENTER, 0, 0);

			} else if (nRId == R.id.tvtod) {
				// Steps forward from the previous month. With labels 4, 5, 6, the months become 5,
				// 6, 7.
				updateTitle(currentYd, 1);
				getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd
						.getText().toString())));

			} else if (nRId == R.id.imgTurnright) {

				if (mouth == 12) {
					mouth = 1;
				} else {
					mouth = mouth + 1;
				}

				updateTitle(currentYd, 1);
				getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd
						.getText().toString())));
			}
		} catch (Exception e) {

			e.printStackTrace();
			CommonTools.showShortToast(AttendanceFindleaveActivity.this,
					R.string.failedtogetdata);
			finish();
		}

	}

	/**
	 * Updates the three month labels: 0 steps back, 1 steps forward,
	 * 2 centers on the given month.
	 * 
	 * @throws ParseException
	 */
	public void updateTitle(String from, int opt) throws ParseException {

		// Any opt other than 0, 1 or 2 changes nothing.
		switch (opt) {
		case 0:
			c.setTime(dateFormat02.parse(from));
			c.add(Calendar.MONTH, -1);
			currentTod = dateFormat02.format(c.getTime());
			// Characters from 5 onward drop the year and 年, so the side labels show only the
			// month, while tvTd keeps the full text.
			tvTod.setText(currentTod.substring(5, currentTod.length()));

			c.add(Calendar.MONTH, -1);
			currentTd = dateFormat02.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));

			c.add(Calendar.MONTH, -1);
			currentYd = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));

			// Moves the calendar one month back so it matches the labels; case 1 calls
			// onRightClick for the same reason.
			monthDateView.onLeftClick();

			break;

		case 2:
			currentTd = from;
			c.setTime(dateFormat02.parse(currentTd));
			c.add(Calendar.MONTH, -1);
			currentYd = dateFormat02.format(c.getTime());

			c.add(Calendar.MONTH, 2);
			currentTod = dateFormat02.format(c.getTime());

			tvYd.setText(currentYd.substring(5, currentYd.length()));
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			tvTod.setText(currentTod.substring(5, currentTod.length()));

			// Replaces 年 with '-' and removes 月, so input with or without a trailing 月 splits into
			// year and month. For example, month "05" gives zero-based 4, day 1.
			monthDateView.setSelectYearMonth(
					Integer.parseInt((currentTd.replace("年", "-")
							.replace("月", "").split("-"))[0]),
					Integer.parseInt((currentTd.replace("年", "-")
							.replace("月", "").split("-"))[1]) - 1, 1);
			break;

		case 1:
			c.setTime(dateFormat02.parse(from));
			c.add(Calendar.MONTH, 1);
			currentYd = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));

			c.add(Calendar.MONTH, 1);
			currentTd = dateFormat02.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));

			c.add(Calendar.MONTH, 1);
			currentTod = dateFormat02.format(c.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));

			monthDateView.onRightClick();
			break;
		}
	}

	public void getHttpResponse(String month) {
		// mouth is set before the class check, so it changes even when no request is sent.
		mouth = Integer.parseInt(month.substring(5, 7));
		// Without a class id no request is made, and the list stays as it was.
		if (StringUtils.isEmpty(baseApplication.getGradeClass().getGcId())) {
			CommonTools.showShortToast(AttendanceFindleaveActivity.this,
					R.string.noclasspleasecheckthedatawiththestaff);
			return;
		}

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("gc_id", baseApplication.getGradeClass().getGcId());
		data.put("month", month);

		AsyncTask<Map<String, Object>, Integer, Boolean> task = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				// The handler dismisses this dialog on both the success and failure paths.
				showLoadingDialog(null);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {

				// One message with arg1 1 is sent on every path, holding the response or null, so
				// the handler always answers the request.
				Message msg = new Message();
				msg.arg1 = 1;
				if (params == null || params.length <= 0) {
					msg.obj = null;
					mhHandler.sendMessage(msg);
					return false;
				}

				if (params == null || params.length <= 0) {
					return false;
				}
				try {
					Object obj = Webservice.request(
							"751",
							params[0]);
					msg.obj = obj;
					mhHandler.sendMessage(msg);
					return true;
				} catch (Exception e) {
					msg.obj = null;
					mhHandler.sendMessage(msg);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
			}
		};
		putAsyncTask(task, data);
	}

	/**
	 * Row count comes straight from the listdata field, so reassigning listdata and calling
	 * notifyDataSetChanged is enough to change the rows.
	 */
	private class LeaveMonAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call; convertView is not reused.
			View vv = View.inflate(AttendanceFindleaveActivity.this,
					R.layout.attendance_findleave_item, null);
			TextView leaveperson = (TextView) vv
					.findViewById(R.id.leaveperson);
			TextView dateLeave = (TextView) vv.findViewById(R.id.dateLeave);
			TextView startdate = (TextView) vv.findViewById(R.id.startdate);
			TextView enddate = (TextView) vv.findViewById(R.id.enddate);
			TextView leavedays = (TextView) vv.findViewById(R.id.leavedays);
			TextView reason = (TextView) vv.findViewById(R.id.reason);
			leaveperson.setText(listdata.get(position).getLeave_name());
			dateLeave.setText(listdata.get(position).getLeavedate());
			startdate.setText(listdata.get(position).getBgdate());
			enddate.setText(listdata.get(position).getEnddate());
			leavedays.setText("" + listdata.get(position).getDaynum());
			reason.setText(listdata.get(position).getCause());
			return vv;

		}

	}
}
