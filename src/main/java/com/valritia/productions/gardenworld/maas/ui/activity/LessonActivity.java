/*
 * Shows and edits one day's course plan for the application's grade class, split into a morning
 * list (tag 0) and an afternoon list (tag 1) held by the adapter. initViews sets the day to today
 * through updateTitle and loads it with getLessons, which clears both lists, queries DocCourseplan
 * in the background and sorts the rows into them. The date strip moves the day by one or opens a
 * picker, always calling updateTitle before getLessons so the reload reads the new middle date.
 * mHandler is shared with the adapter and the list view, which send it codes that switch the
 * button between adding and saving, send a reminder or delete a row.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlSorts;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.LessonAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.DraggableListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class LessonActivity extends BaseActivity {
	private DraggableListView lvCourse;
	private LessonAdapter adapter;
	private TextView tvTitle;
	private TextView tvTitleAM;
	private TextView tvTitlePM;
	private Button btnOk;
	private DateWindow datepicker;
	private LinearLayout layLeft;// 昨天
	private LinearLayout layRight;// 明天
	private RelativeLayout rlayCenter;
	private TextView tvYd;
	private TextView tvTd;
	private TextView tvTod;

	private Date currentDate;
	private String currentTd;// 当前日期X年XX月XX
	private String currentYd;// 前一天的日期X年XX月XX
	private String currentTod;// 后一天的日期X年XX月XX
	private String currentDatestr;// xxxx-xx-xx

	/**
	 * Query and extra format (yyyy-MM-dd); dateFormat02 is the display form, and most date moves
	 * parse one and format the other.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");// 格式化
	private SimpleDateFormat dateFormat02 = new SimpleDateFormat(
			"yyyy年MM月dd");
	/**
	 * Shared and mutable: updateTitle and the date picker both set and step it, so after a call it
	 * holds the last day computed, not the shown day.
	 */
	Calendar calendar = Calendar.getInstance();

	/**
	 * Which half of the day is shown: 0 morning, 1 afternoon; passed to the adapter as a string
	 * and used to pick the list counted for maxorderno.
	 */
	private int localTag = 0;// 默认为上午
	/**
	 * True while the adapter holds unsaved changes; decides whether btnOk saves or opens the
	 * course picker, and blocks switching halves until saved.
	 */
	private boolean hasnew = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes arrive in arg1 from this activity, the adapter and the list view: 1 resets to
			// add mode, 2 and 1001 mark unsaved edits, 3 sends the reminder, 4 deletes the row at
			// position arg2.
			switch (msg.arg1) {
			case 1:
				btnOk.setText(R.string.add);
				hasnew = false;
				break;
			case 2:
				btnOk.setText(R.string.save);
				hasnew = true;
				break;
			case 3:
				addReminder();
				break;
			case 4:
				delCourse(msg.arg2);
				// 把删除的项，后面的索引全部减1
				break;
			case 1001:
				btnOk.setText(R.string.save);
				hasnew = true;
				break;
			default:
				break;
			}
		}
	};

	public LessonActivity() {
		super(R.layout.activity_lesson);
	}

	@Override
	protected void initActivity() {
		super.initActivity();
		lvCourse = (DraggableListView) findViewById(R.id.lvCourse);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitleAM = (TextView) findViewById(R.id.tvTitleAM);
		tvTitlePM = (TextView) findViewById(R.id.tvTitlePM);
		tvTitle.setText(R.string.courseschedulingmanagement);
		btnOk = (Button) findViewById(R.id.btnOk);
		// The label starts as save even though hasnew is false; code 1, sent after every load,
		// changes it to add.
		btnOk.setText(R.string.save);
		hasnew = false;
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasnew) {
					saveLesson();

				} else {
					// In add mode the picker gets the day as yyyy-MM-dd, the shown half as tag,
					// and the row count of that half as maxorderno.
					Intent intent = new Intent(LessonActivity.this,
							LessonSelectActivity.class);
					// If currentTd fails to parse, the date extra is simply left out.
					try {
						intent.putExtra(
								"date",
								dateFormat.format(dateFormat02
										.parse(currentTd)));
					} catch (ParseException e) {
					}
					intent.putExtra("tag", localTag + "");
					if (localTag == 0) {
						intent.putExtra("maxorderno", adapter.getAmBindlist()
								.size()
								+ "");
					} else if (localTag == 1) {
						intent.putExtra("maxorderno", adapter.getPmBindlist()
								.size()
								+ "");
					}
					// Request code 1 is the one onActivityResult checks before reloading.
					startActivityForResult(intent, 1);
				}
			}
		});
		tvTitleAM.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasnew) {
					// With unsaved edits the switch is refused: confirming saves and closes the
					// dialog, and the user must tap the half again after the save.
					MessageDialog.confirmDialog(
							LessonActivity.this,
							StringUtils.getText(LessonActivity.this,
									R.string.prompt),
							StringUtils
									.getText(
											LessonActivity.this,
											R.string.therearecurriculumchangespleaseconfirmthepreservation),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									saveLesson();
									if (MessageDialog.dialogDel != null
											&& MessageDialog.dialogDel
													.isShowing()) {
										MessageDialog.dialogDel.dismiss();
									}
								}
							});
					return;
				}
				// Changing the tag only changes which of the two already loaded lists the adapter
				// shows; nothing is fetched.
				localTag = 0;
				if (adapter != null) {
					adapter.setTag(localTag + "");
					adapter.notifyDataSetChanged();
				}
				// text_brown marks the selected half and text_brown_02 the other.
				tvTitleAM.setTextColor(getResources().getColor(
						R.color.text_brown));
				tvTitlePM.setTextColor(getResources().getColor(
						R.color.text_brown_02));
			}
		});
		tvTitlePM.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasnew) {
					MessageDialog.confirmDialog(
							LessonActivity.this,
							StringUtils.getText(LessonActivity.this,
									R.string.prompt),
							StringUtils
									.getText(
											LessonActivity.this,
											R.string.therearecurriculumchangespleaseconfirmthepreservation),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									saveLesson();
									if (MessageDialog.dialogDel != null
											&& MessageDialog.dialogDel
													.isShowing()) {
										MessageDialog.dialogDel.dismiss();
									}
								}
							});
					return;
				}
				localTag = 1;
				if (adapter != null) {
					adapter.setTag(localTag + "");
					adapter.notifyDataSetChanged();
				}
				tvTitlePM.setTextColor(getResources().getColor(
						R.color.text_brown));
				tvTitleAM.setTextColor(getResources().getColor(
						R.color.text_brown_02));
			}
		});
		tvYd = (TextView) findViewById(R.id.tvyd);
		tvTd = (TextView) findViewById(R.id.tvtd);
		tvTod = (TextView) findViewById(R.id.tvtod);
		layRight = (LinearLayout) findViewById(R.id.layRight);
		layLeft = (LinearLayout) findViewById(R.id.layLeft);
		rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);
		// One listener class serves all three date controls and tells them apart by view id.
		layLeft.setOnClickListener(new MyOnClickListener());
		rlayCenter.setOnClickListener(new MyOnClickListener());
		layRight.setOnClickListener(new MyOnClickListener());
	}

	/**
	 * Handles day navigation; any failure, including a date that will not parse, shows a data
	 * error toast and closes the activity.
	 */
	class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				int viewId = v.getId();
				if (viewId == R.id.layLeft) {
					// Flag 0 steps back from the next day: with day D shown, currentTod is D+1, so
					// the new tod is D, the new middle day D-1 and yd D-2. The reload then reads
					// the middle label just set.
					updateTitle(currentTod, 0);
					getLessons(dateFormat.format(dateFormat02.parse(tvTd
							.getText().toString())));
				} else if (viewId == R.id.rlayCenter) {

					datepicker = new DateWindow(LessonActivity.this,
							new IPickDate() {
								@Override
								public void onPickDate(int year, int month,
										int day) {
									try {
										// The picked numbers are joined without zero padding,
										// which both patterns still parse because each number is
										// followed by a separator or ends the text.
										String newDate = year + "年" + month + "月"
												+ day;
										updateTitle(newDate, 2);
										// The shared calendar is set from the picked values and
										// formatted back to yyyy-MM-dd for the query.
										calendar.setTime(dateFormat
												.parse(year + "-" + month + "-"
														+ day));
										getLessons(dateFormat.format(calendar
												.getTime()));
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}

								public void onCancelPickDate() {
								}
							});
					datepicker.showAtLocation(
							(View) findViewById(R.id.lesson), Gravity.CENTER, 0, 0);
				} else if (viewId == R.id.layRight) {
					// Mirror of the left case: from yd, which is D-1, flag 1 steps forward to D,
					// D+1 and D+2, making D+1 the middle day.
					updateTitle(currentYd, 1);
					getLessons(dateFormat.format(dateFormat02.parse(tvTd
							.getText().toString())));
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonTools.showShortToast(LessonActivity.this,
						R.string.dataexception);
				AppManager.getInstance().killActivity(LessonActivity.this);
			}

		}

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initViews() {
		// The adapter and the list view both get mHandler, so their events come back as the arg1
		// codes handled above.
		adapter = new LessonAdapter(LessonActivity.this, mHandler, localTag
				+ "");
		lvCourse.setAdapter(adapter);
		lvCourse.setLsHandler(mHandler);
		lvCourse.setWidth(getmScreenWidth());
		currentDate = new Date();
		currentDatestr = dateFormat.format(currentDate);
		try {
			// Flag 2 centres the strip on today; a ParseException here is ignored and the day is
			// then not loaded.
			updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
			getLessons(currentDatestr);
		} catch (ParseException e) {
		}
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * Loads every course plan row for one day and the current grade class, then splits them by
	 * half.
	 */
	private void getLessons(String day) {
		showLoadingDialog(StringUtils.getText(this, R.string.tryingtoload));
		// 先加载上午的课程，然后加载下午的课程，最后如果localtag为上午，则显示上午的课程，下午则显示下午的课程
		adapter.getAmBindlist().clear();
		adapter.getPmBindlist().clear();
		Map<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("day", day);
		requestParams.put("gc_id", baseApplication.getGradeClass().getGcId());
		// One-slot array lets the background step hand its result to onPostExecute from inside the
		// anonymous class.
		final BindList[] loaded = new BindList[1];
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					// Any exception, including a failed call, returns false and leaves loaded[0]
					// null.
					if (params == null || params.length == 0)
						return false;
					String day = params[0].get("day").toString();
					String gradeClassId = params[0].get("gc_id").toString();
					SqlConds conds = new SqlConds();
					conds.add("date", day);
					conds.add("gc_id", gradeClassId);
					// Sorting by tag and then orderno means each half's list is filled in
					// order-number order by initRequestCource.
					SqlSorts sorts = new SqlSorts();
					sorts.addAsc("tag");
					sorts.addAsc("orderno");
					BindList requestCourses = Webservice.RetrieveQueryData(
							"DocCourseplan", null, 1, 0, conds, sorts).PAGE_CONTENT;
					loaded[0] = requestCourses;
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			// On success the rows are distributed, and a failure while distributing counts as a
			// failed load.
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				dismissLoadingDialog();
				if (success) {
					try {
						initRequestCource(loaded[0]);
					} catch (Exception e) {
						success = false;
					}
				}
				if (success) {
					adapter.setTag(localTag + "");
					adapter.notifyDataSetChanged();
				}
				// Sent on success and failure alike, so every reload returns the button to add
				// mode and clears hasnew.
				Message msg = new Message();
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
				adapter.notifyDataSetChanged();
			}
		}, requestParams);
	}

	// 加载的课程
	public void initRequestCource(BindList requestCourses) {
		// Rows whose tag is neither 0 nor 1 are dropped; a tag that is not an Integer throws,
		// which getLessons treats as a failed load.
		if (requestCourses == null || requestCourses.size() == 0)
			return;
		for (int i = 0; i < requestCourses.size(); i++) {
			BindItem item_sub = requestCourses.get(i);
			int tag = (Integer) item_sub.get("tag");
			if (tag == 0) {
				adapter.getAmBindlist().add(item_sub);
			} else if (tag == 1) {
				adapter.getPmBindlist().add(item_sub);
			}
		}
	}

	// 保存课程
	public void saveLesson() {
		// Sends the adapter's current list to DocCourseplan in one call; getNowBindlist is read on
		// the background thread.
		showLoadingDialog();
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					Webservice.SaveData("DocCourseplan",
							adapter.getNowBindlist());
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				dismissLoadingDialog();
				// After a successful save the button returns to add mode and code 3 sends a course
				// reminder; on failure hasnew stays true so the edits can be saved again.
				if (success) {
					btnOk.setText("添加");
					hasnew = false;
					Message msg = new Message();
					msg.arg1 = 3;
					mHandler.sendMessage(msg);
					CommonTools.showShortToast(LessonActivity.this,
							R.string.modifysuccess);
				} else {
					CommonTools.showShortToast(LessonActivity.this,
							R.string.modifyfaild);
				}
			}
		}, null);
	}

	// 删除课程
	public void delCourse(final int position) {
		// Deletes the row at an adapter position on the server by its id, then renumbers the rows
		// after it and removes it locally.
		showLoadingDialog();
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			protected void onPreExecute() {
			}

			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					Map<String, Object> requestParams = new HashMap<String, Object>();
					// The position indexes the adapter's shown items, so it must still point at
					// the row the handler was told about when this runs.
					requestParams.put("id", ((BindItem) adapter.getItem(position)).get("id"));
					Webservice.request("419",
							requestParams);
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				dismissLoadingDialog();
				if (success) {
					// Rows after the deleted one have orderno lowered by one. Example: orders 1,
					// 2, 3, 4 at positions 0 to 3; deleting position 1 gives positions 2 and 3
					// orders 2 and 3, and after removal the list reads 1, 2, 3. Deleting the last
					// row skips this.
					if (adapter.getCount() > position + 1) {
						// 说明是中间项
						for (int i = 0; i < adapter.getNowBindlist().size(); i++) {
							if (i > position) {
								int orderno = Integer
										.parseInt(((BindItem) adapter.getItem(i))
												.get("orderno").toString());
								((BindItem) adapter.getItem(i)).put("orderno", orderno - 1);
							}
						}
					}
					// Removal comes after renumbering so the indexes used above still point at the
					// original rows.
					adapter.getNowBindlist().remove(position);
					adapter.notifyDataSetChanged();
					CommonTools.showShortToast(LessonActivity.this,
							R.string.deleted);
				} else {
					CommonTools.showShortToast(
							LessonActivity.this,
							R.string.deletefailed);
				}
			}
		}, null);
	}

	// 课程提醒
	public void addReminder() {
		// Both callbacks are empty, so the reminder's outcome is neither shown nor acted on.
		LoadDatahandler rs = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse response) {
			}

			@Override
			public void onFailure(String message, String exc) {
			}
		};
		RequestParams params = new RequestParams();
		// The request carries the session id, the ouid value and the grade class id.
		params.add("s_id", BaseApplication.getSessionId());
		params.add("ouid", BaseApplication.getOuId());
		params.add("gc_id", baseApplication.getGradeClass().getGcId());
		GenericResponseHandler hander = new GenericResponseHandler(this, rs,
				false);
		HttpClientUtil.asyncPost(PssUrlConstants.ADD_COURSE_REMINDER, params,
				hander);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the course picker; after it returns OK the day is reloaded and a
		// reminder is sent.
		if (requestCode == 1) {
			// 选择课程返回
			if (resultCode == RESULT_OK) {
				try {
					// currentTd holds the display form, so it is converted to yyyy-MM-dd before
					// the query.
					getLessons(dateFormat.format(dateFormat02.parse(currentTd
							.toString())));
				} catch (ParseException e) {
				}
				addReminder();
			}
		}
	}

	public void onBackBtn(View view) {
		finish();
	}

	/**
	 * Recomputes the three strip dates around a day: flag 0 treats the given date as the day after
	 * the middle one and steps back, flag 1 treats it as the day before and steps forward, flag 2
	 * centres on it. Each sets currentDate, the three strings and their labels; other flags do
	 * nothing.
	 */
	public void updateTitle(String date, int flag) throws ParseException {
		switch (flag) {
		case 0:// 昨天
			calendar.setTime(dateFormat02.parse(date));
			calendar.add(Calendar.DATE, -1);
			currentTod = dateFormat02.format(calendar.getTime());
			// substring(5) drops the first five characters, the year and 年, so the side labels
			// show month and day while the middle label keeps the full string.
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			calendar.add(Calendar.DATE, -1);
			currentTd = dateFormat02.format(calendar.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			currentDate = calendar.getTime();
			calendar.add(Calendar.DATE, -1);
			currentYd = dateFormat02.format(calendar.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			break;
		case 1:// 明天
			calendar.setTime(dateFormat02.parse(date));
			calendar.add(Calendar.DATE, 1);
			currentYd = dateFormat02.format(calendar.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			calendar.add(Calendar.DATE, 1);
			currentTd = dateFormat02.format(calendar.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			currentDate = calendar.getTime();
			calendar.add(Calendar.DATE, 1);
			currentTod = dateFormat02.format(calendar.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		case 2:// 指定日期
			currentTd = date;
			// Parsing and formatting again normalises the input, so a picked date without padding
			// is stored padded.
			calendar.setTime(dateFormat02.parse(currentTd));
			currentTd = dateFormat02.format(calendar.getTime());
			currentDate = calendar.getTime();
			calendar.add(Calendar.DATE, -1);
			currentYd = dateFormat02.format(calendar.getTime());
			// Adding 2 after the earlier -1 lands on the day after the middle one.
			calendar.add(Calendar.DATE, 2);
			currentTod = dateFormat02.format(calendar.getTime());

			tvYd.setText(currentYd.substring(5, currentYd.length()));
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		default:
			break;
		}

	}
}
