/*
 * Shows one month of leave records as a list for the user id from baseApplication.getUserId_2(),
 * marks the days they begin on a month calendar, and shows the leave cause for the selected day.
 * Three labels above the calendar hold the previous, centre and next month. updateTitle shifts or
 * sets these labels, and each click handler then calls getLeaveInfos for the centre month. Queries
 * run in AsyncTasks and reach the UI through mHandler, keyed by msg.arg1: 2 for leave types, 3 for
 * a month with records, 1 for a month without. listData is shared with the list adapter, and
 * daysHasThingList and cause are parallel lists that the calendar's date-click callback reads.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.SqlSorts;
import com.valritia.productions.gardenworld.maas.common.Webservice;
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

@SuppressLint("SimpleDateFormat")
public class QueryTeacherLeaveActivity extends BaseActivity {

	private static final String TAG = "QueryTeacherLeaveActivity";

	private TextView tvTitle;

	/**
	 * 月历查询标题控制控件
	 */
	private TextView tvYd;
	private TextView tvTd;
	private TextView tvTod;
	/**
	 * The arrows shift all three month labels one month back (left) or forward (right), the same
	 * as clicking the previous or next label.
	 */
	private ImageView imgTurnleft;
	private ImageView imgTurnright;

	/**
	 * 小的月历控件
	 */
	private MonthDateView monthDateView;
	/**
	 * Shows the cause of the leave that begins on the selected calendar day, or 无 when none does.
	 */
	private TextView tvCause;

	private ListView listview;
	private LeaveMonAdapter listAdapter;
	/**
	 * The adapter holds this same list object, so getLeaveInfos fills it in place and never
	 * reassigns it.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private List<Map<String, String>> menuList = new ArrayList<Map<String, String>>();
	/**
	 * Maps leave type ids (smp_id) to names (smp_name); it is filled when the type query answers
	 * and turns each record's TYPE id into its name.
	 */
	private Map<String, String> typeMap = new HashMap<String, String>();

	/**
	 * Column names of EmployeeLeaveRecord, used to select columns in the query and as the keys of
	 * each row map that the adapter reads.
	 */
	private final String BILLDATE = "billdate";
	private final String BEGINDATE = "bgdate";
	private final String ENDDATE = "enddate";
	private final String DAYS = "daynum";
	private final String TYPE = "leavetype";
	private final String CAUSE = "cause";
	/**
	 * The labels' texts in yyyy年MM form; updateTitle starts from currentTod when moving back and
	 * from currentYd when moving forward.
	 */
	private String currentYd;
	private String currentTd;
	private String currentTod;

	private Calendar calendar = Calendar.getInstance(); // 用来全局控制 上一个月，下一个月的Calendar.
	/**
	 * Set by getLeaveInfos to the queried month and left at 23:59:59 on its last day; the handler
	 * uses only its year and month.
	 */
	private Calendar currentCalendar = Calendar.getInstance();

	private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM"); // 设置日期格式
	/**
	 * A yyyy-MM prefix, used to match a record's begin date to the queried month.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
	private SimpleDateFormat dateFormat01 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Formats the two bill date bounds of the query.
	 */
	private SimpleDateFormat dateFormat03 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Days of the month on which a shown record begins; index i matches cause.get(i). The handler
	 * replaces both lists rather than clearing them, so readers fetch the fields again on each
	 * use.
	 */
	private List<Integer> daysHasThingList = new ArrayList<Integer>();
	private DateWindow datepicker;

	private List<String> cause = new ArrayList<String>();

	public QueryTeacherLeaveActivity() {
		super(R.layout.activity_query_teacherleave);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listview = (ListView) findViewById(R.id.list_leave);
		tvYd = (TextView) findViewById(R.id.tvyd);
		tvTd = (TextView) findViewById(R.id.tvtd);
		tvTod = (TextView) findViewById(R.id.tvtod);
		imgTurnleft = (ImageView) findViewById(R.id.imgTurnleft);
		imgTurnright = (ImageView) findViewById(R.id.imgTurnright);

		tvTitle.setText(StringUtils.getText(this, R.string.Leaveinquiry));

		listAdapter = new LeaveMonAdapter(QueryTeacherLeaveActivity.this, listData);
		listview.setAdapter(listAdapter);

		monthDateView = (MonthDateView) findViewById(R.id.monthDateView);
		((TextView) findViewById(R.id.tvvv)).setText("代表请假日期");
		tvCause = (TextView) findViewById(R.id.tvvvv);

		monthDateView.setDateClick(new MonthDateView.DateClick() {
			@Override
			public void onClickOnDate() {
				// 回调点击
				int flag = 0;
				// Checks every recorded start day against the selected day. When several match,
				// the last one's cause stays shown; 无 is set only when none match.
				for (int i = 0; i < daysHasThingList.size(); i++) {
					if (daysHasThingList.get(i) == monthDateView.getmSelDay()) {

						tvCause.setText(cause.get(i));
						flag++;
					}
				}
				if (flag == 0) {
					tvCause.setText("无");
				}

			}
		});

		try {
			// Centres the labels on today's month, e.g. 2024年05 shows 04, 2024年05 and 06, and
			// points the calendar at that month.
			updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
		}

		// 请假类型
		getLeaveTypes();
		// 请假查询
		getLeaveInfos(new Date());
	}

	@Override
	protected void initEvents() {
		// Every month label and arrow shares one listener type, which tells them apart by view id.
		tvYd.setOnClickListener(new MyOnClickListener());
		tvTd.setOnClickListener(new MyOnClickListener());
		tvTod.setOnClickListener(new MyOnClickListener());
		imgTurnleft.setOnClickListener(new MyOnClickListener());
		imgTurnright.setOnClickListener(new MyOnClickListener());
	}

	public void onBackBtn(View view) {
		setResult(RESULT_CANCELED, null);

		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键所触发的操作内容
			setResult(RESULT_CANCELED, null);

			finish();
		}
		// Every key, back included, still gets the default handling after the result is set.
		return super.onKeyDown(keyCode, event);
	}

	/*************************
	 * 方法与事件
	 ********************************/
	public void updateTitle(final String date, final int id) throws ParseException {
		// id 0 moves all three labels back one month from date, id 1 moves them forward one month
		// from date, and id 2 centres them on date; other ids change nothing. date must parse as
		// yyyy年MM, or ParseException is thrown before any label changes.
		switch (id) {
		case 0:
			// Works from the old next month: yd 2024年04, td 2024年05, tod 2024年06 becomes tod 05,
			// td 2024年04, yd 03 after three steps of minus one.
			calendar.setTime(dateFormat02.parse(date));
			calendar.add(Calendar.MONTH, -1);
			currentTod = dateFormat02.format(calendar.getTime());
			// substring(5) drops the year and 年, leaving the two month digits.
			tvTod.setText(currentTod.substring(5, currentTod.length()));

			calendar.add(Calendar.MONTH, -1);
			currentTd = dateFormat02.format(calendar.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));

			calendar.add(Calendar.MONTH, -1);
			currentYd = dateFormat02.format(calendar.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));

			monthDateView.onLeftClick();
			break;
		case 1:
			// Works from the old previous month: yd 2024年04 becomes yd 05, td 2024年06, tod 07.
			calendar.setTime(dateFormat02.parse(date));
			calendar.add(Calendar.MONTH, 1);
			currentYd = dateFormat02.format(calendar.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));

			calendar.add(Calendar.MONTH, 1);
			currentTd = dateFormat02.format(calendar.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));

			calendar.add(Calendar.MONTH, 1);
			currentTod = dateFormat02.format(calendar.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));

			monthDateView.onRightClick();
			break;

		case 2:
			// currentTd keeps date exactly as passed, so a picker value such as 2024年5月 is shown
			// unchanged.
			currentTd = date;
			calendar.setTime(dateFormat02.parse(currentTd));
			calendar.add(Calendar.MONTH, -1);
			currentYd = dateFormat02.format(calendar.getTime());

			// Adds two because calendar stands one month before the centre at this point.
			calendar.add(Calendar.MONTH, 2);
			currentTod = dateFormat02.format(calendar.getTime());

			tvYd.setText(currentYd.substring(5, currentYd.length()));
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			tvTod.setText(currentTod.substring(5, currentTod.length()));

			// Strips 年 and 月 to split out the year and month; 2024年05 or 2024年5月 both give 2024
			// and, after subtracting one, 4.
			monthDateView.setSelectYearMonth(Integer.parseInt(currentTd.replace("年", "-").replace("月", "").split("-")[0]),
					Integer.parseInt(currentTd.replace("年", "-").replace("月", "").split("-")[1]) - 1, 1);
			break;

		default:
			break;
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the activity; it applies the async tasks'
	 * results to the views.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// The loading dialog opened by getLeaveInfos is closed here or in case 3.
				dismissLoadingDialog();
				listAdapter.notifyDataSetChanged();
				CommonTools.showShortToast(QueryTeacherLeaveActivity.this, R.string.noinquiriestothemonthsleaveinformation);

				daysHasThingList = new ArrayList<Integer>();
				cause = new ArrayList<String>();
				monthDateView.setmCurrentColor(Color.parseColor("#000000"));
				monthDateView.setFocusable(true);
				monthDateView.setDaysHasThingList(daysHasThingList);
				break;
			case 2:
				menuList = (List<Map<String, String>>) msg.obj;

				// If an smp_id appears twice, its last name wins.
				for (int i = 0; i < menuList.size(); i++) {
					typeMap.put(menuList.get(i).get("smp_id"), menuList.get(i).get("smp_name"));
				}

				// The shown month is queried again once types are in typeMap, so the TYPE column
				// can be mapped from id to name; the query started in initViews may have finished
				// before the types arrived.
				getLeaveInfos(currentCalendar.getTime());
				break;
			case 3:

				Map<String, Integer> map = new HashMap<String, Integer>();
				daysHasThingList = new ArrayList<Integer>();
				cause = new ArrayList<String>();
				// Only records whose begin date falls in the queried month are marked. A record
				// billed in this month but starting in another month is listed without a mark.
				String shownMonth = dateFormat.format(currentCalendar.getTime());

				for (int i = 0; i < listData.size(); i++) {
					Map<String, Object> tempMap = listData.get(i);
					if (tempMap.get(BEGINDATE).toString().startsWith(shownMonth)) {
						// Characters 8 to 10 of the begin date are the day, e.g. 2024-05-17 gives
						// 17.
						daysHasThingList.add(Integer.parseInt(tempMap.get(BEGINDATE).toString().substring(8, 10)));
						cause.add(tempMap.get(CAUSE).toString());
					}
				}

				Calendar cal = Calendar.getInstance();
				// Compares the queried month with the real current month.
				boolean isShownMonth = shownMonth.equals(dateFormat.format(cal.getTime()));
				System.out.println("日: " + cal.get(Calendar.DAY_OF_MONTH));
				if (isShownMonth) {
					monthDateView.setTodayToView();
				}

				Integer day = monthDateView.getmSelDay();

				// 显示今天的请假事由，没有则显示“无”
				if (!daysHasThingList.isEmpty()) {
					tvCause.setText("无");
				}
				int ll = 0;
				// If several records begin on the selected day (today in the current month), the last
				// one in list order sets the text.
				while (ll < daysHasThingList.size()) {
					if (daysHasThingList.get(ll).equals(day)) {
						tvCause.setText(cause.get(ll));
					}
					ll++;
				}

				monthDateView.setmSelectBGColor(getResources().getColor(R.color.goldyellow));
				monthDateView.setmCurrentColor(Color.parseColor("#000000"));
				monthDateView.setFocusable(true);
				monthDateView.setDaysHasThingList(daysHasThingList);

				dismissLoadingDialog();
				break;
			}

		}
	};

	/**
	 * 请假类型
	 */
	private void getLeaveTypes() {
		// doInBackground reads this tag from params[0] and returns false if no map arrives. It
		// asks SimpleCharacterSet for smp_id and smp_name rows whose smp_tag equals the tag.
		Map<String, Object> getCondition = new HashMap<String, Object>();
		getCondition.put("tag", "qjlx");

		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList getlist;

			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					if (params == null || params.length == 0) {
						return false;
					}
					String type = params[0].get("tag").toString();
					SqlConds cond = new SqlConds();
					cond.add("smp_tag", type);
					getlist = Webservice.RetrieveBindList("SimpleCharacterSet", "smp_id,smp_name", cond);
				} catch (Exception e) {
					return false;
				}

				return true;
			}

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// An empty answer or a failed call sends nothing. typeMap then stays empty and the
				// month is not queried a second time.
				if (getlist != null && getlist.size() > 0) {
					Message msg = new Message();
					msg.obj = getlist;
					msg.arg1 = 2;
					mHandler.sendMessage(msg);
				}
			}

			protected void onPreExecute() {
				super.onPreExecute();

			}

		}, getCondition);
	}

	/**
	 * 请假查询
	 * 
	 * @param date
	 */
	private void getLeaveInfos(final Date date) {
		// Each call replaces currentCalendar at once, before the answer arrives, so the handler
		// matches records against the most recently requested month.
		showLoadingDialog();
		// The query range runs from day 1 to the last actual day of date's month, both bounds
		// inclusive, from 00:00:00 on the first day to 23:59:59 on the last.
		currentCalendar.setTime(date);
		currentCalendar.add(Calendar.MONTH, 0);
		currentCalendar.set(Calendar.DATE, 1);
		currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
		currentCalendar.set(Calendar.MINUTE, 0);
		currentCalendar.set(Calendar.SECOND, 0);
		final Date fristDate = currentCalendar.getTime();
		// getActualMaximum gives the month's true length, e.g. 29 for February 2024, so the range
		// ends at 2024-02-29 23:59:59.
		currentCalendar.set(Calendar.DATE, currentCalendar.getActualMaximum(Calendar.DATE));
		currentCalendar.set(Calendar.HOUR_OF_DAY, 23);
		currentCalendar.set(Calendar.MINUTE, 59);
		currentCalendar.set(Calendar.SECOND, 59);
		final Date lastDate = currentCalendar.getTime();

		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList getlist;

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {

					SqlQuery query = new SqlQuery();
					query.setTable("EmployeeLeaveRecord");
					query.addColumn(String.format("%s,%s,%s,%s,%s,%s", BILLDATE, BEGINDATE, ENDDATE, DAYS, TYPE, CAUSE));
					SqlConds cond = new SqlConds();
					// Filters on this user's id and on bill date only, not on begin or end date.
					cond.add("emp_id", baseApplication.getUserId_2());
					cond.add(BILLDATE, ">=", dateFormat03.format(fristDate));
					cond.add(BILLDATE, "<=", dateFormat03.format(lastDate));

					query.addCond(cond);
					SqlSorts order = new SqlSorts();
					order.addAsc(BILLDATE);
					query.addOrder(order);

					// Any exception leaves getlist null, which onPostExecute treats like an empty
					// month; the Boolean result is never read.
					getlist = Webservice.RetrieveQueryData(query).PAGE_CONTENT;
				} catch (Exception e) {
					return false;
				}

				return true;
			}

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// listData is the same list object the adapter holds, so it is cleared in place and
				// never reassigned; cleared when the answer arrives, so that two queries under way
				// (the month's is asked again once the leave types are in) do not both add.
				listData.clear();

				if (getlist != null && getlist.size() > 0) {

					for (int i = 0; i < getlist.size(); i++) {
						Map<String, Object> tempMap = getlist.get(i);

						// Keeps only the yyyy-MM-dd part of the bill date.
						tempMap.put(BILLDATE, CommonTools.getStringByMap(tempMap, BILLDATE).substring(0, 10));
						tempMap.put(BEGINDATE, CommonTools.getStringByMap(tempMap, BEGINDATE));
						tempMap.put(ENDDATE, CommonTools.getStringByMap(tempMap, ENDDATE));
						// A day count of 3 is shown as 3天.
						tempMap.put(DAYS, CommonTools.getStringByMap(tempMap, DAYS) + "天");
						// Looks the type id up in typeMap, so rows built before the types arrive
						// lack names; the repeat query that the handler starts covers this.
						tempMap.put(TYPE, CommonTools.getStringByMap(typeMap, CommonTools.getStringByMap(tempMap, TYPE)));
						tempMap.put(CAUSE, CommonTools.getStringByMap(tempMap, CAUSE));

						// Rows are appended in the server's ascending bill date order, since
						// listData was emptied above.
						listData.add(i, tempMap);
					}

					listAdapter.notifyDataSetChanged();

					// Case 3 reads listData, so the list is filled and the adapter notified first.
					Message msg = new Message();
					msg.arg1 = 3;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				}
			}

			protected void onPreExecute() {
				super.onPreExecute();
			}

		}, null);

	}

	/**
	 * 请假信息的适配器
	 * 
	 */
	private class LeaveMonAdapter extends BaseAdapter {
		/**
		 * Reads the activity's listData directly, so calling notifyDataSetChanged after listData
		 * changes is enough to refresh the rows.
		 */
		private int resource = R.layout.list_item_leave;
		private Context context;
		private List<Map<String, Object>> listdata;
		private LayoutInflater layoutInflater;
		private Map<String, Object> tempMap;

		public LeaveMonAdapter(Context context, List<Map<String, Object>> listdata) {
			this.context = context;
			this.listdata = listdata;
		}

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
			// A new holder is filled only when a row view is inflated; a recycled view brings its
			// own holder in its tag.
			ViewHolder vh = new ViewHolder();

			layoutInflater = LayoutInflater.from(context);
			if (convertView == null) {
				convertView = layoutInflater.inflate(resource, null);

				vh.billDateView = (TextView) convertView.findViewById(R.id.dateLeave);
				vh.startdateView = (TextView) convertView.findViewById(R.id.startdate);
				vh.enddateView = (TextView) convertView.findViewById(R.id.enddate);
				vh.daysView = (TextView) convertView.findViewById(R.id.leavedays);
				vh.typeView = (TextView) convertView.findViewById(R.id.leave_type);
				vh.reasonView = (TextView) convertView.findViewById(R.id.leave_reason);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			tempMap = listdata.get(position);

			// getLeaveInfos puts all six keys on every row before adding it.
			vh.billDateView.setText(tempMap.get(BILLDATE).toString());
			vh.startdateView.setText(tempMap.get(BEGINDATE).toString());
			vh.enddateView.setText(tempMap.get(ENDDATE).toString());
			vh.daysView.setText(tempMap.get(DAYS).toString());
			vh.reasonView.setText(tempMap.get(CAUSE).toString());
			vh.typeView.setText(tempMap.get(TYPE).toString());

			return convertView;
		}
	}

	/**
	 * Holds a row's six TextViews and is stored in the row view's tag.
	 */
	public static class ViewHolder {
		TextView billDateView;
		TextView startdateView;
		TextView enddateView;
		TextView daysView;
		TextView reasonView;
		TextView typeView;
	}

	/**
	 * 月份切换控件的点击事件
	 *
	 */
	class MyOnClickListener implements View.OnClickListener {
		/**
		 * The left arrow and previous label move back one month, the right arrow and next label
		 * move forward one, and the centre label opens a date picker.
		 */
		@Override
		public void onClick(View clickedView) {
			try {
				int id = clickedView.getId();
				if (id == R.id.imgTurnleft) {
					updateTitle(currentTod, 0);
					// Parses tvTd after updateTitle has changed it, so the new centre month is
					// queried.
					getLeaveInfos(dateFormat02.parse(tvTd.getText().toString()));
				} else if (id == R.id.tvyd) {
					updateTitle(currentTod, 0);
					getLeaveInfos(dateFormat02.parse(tvTd.getText().toString()));
				} else if (id == R.id.tvtd) {
					// The callback centres the labels on the picked year and month and queries the
					// picked date's month; month goes unchanged into both the label and the
					// yyyy-MM-dd date.
					datepicker = new DateWindow(QueryTeacherLeaveActivity.this, new IPickDate() {
						public void onPickDate(int year, int month, int day) {
							try {
								updateTitle(year + "年" + month + "月", 2);
								getLeaveInfos(dateFormat01.parse(year + "-" + month + "-" + day));
							} catch (ParseException e) {
								Log.e(TAG, e.getMessage());
							}
						}

						public void onCancelPickDate() {
						}
					});
					// The picker is shown centred over the findleave view.
					datepicker.showAtLocation((View) findViewById(R.id.findleave), Gravity.CENTER, 0, 0);
				} else if (id == R.id.tvtod) {
					updateTitle(currentYd, 1);
					getLeaveInfos(dateFormat02.parse(tvTd.getText().toString()));
				} else if (id == R.id.imgTurnright) {
					updateTitle(currentYd, 1);
					getLeaveInfos(dateFormat02.parse(tvTd.getText().toString()));
				}
			} catch (Exception e) {
				// Any failure, such as a label that does not parse, logs the error, shows a toast
				// and hands this activity to AppManager's killActivity.
				Log.e(TAG, e.getMessage());
				CommonTools.showShortToast(QueryTeacherLeaveActivity.this, R.string.dataexception);
				AppManager.getInstance().killActivity(QueryTeacherLeaveActivity.this);
			}
		}

	}

}
