/*
 * Collects a date range or a set of dates and a reason, then saves a leave record for the
 * logged-in employee. At start, getUserInfos fetches the employee's post and department, and the
 * handler stores them in userMap (what 3). Dates reach datelist in one of two ways. The begin/end
 * rows plus the submit button expand the range day by day. The multi-select calendar plus
 * done_button copy the selected days. Both paths end in leaveManager, which builds the record from
 * datelist and userMap and saves it on a worker thread. The result comes back to the handler as
 * what 1 (success) or what 2 (failure).
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.ChildInfo;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DefaultDayViewAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Description: 请假信息提交界面
 *
 */
public class LeaveManageMentActivity extends BaseActivity {
    private CalendarPickerView calendar;
    private TextView tvTitle, tv_begindate, tv_enddate;
    private EditText et_cause;
    private Button button;
    private AlertDialog theDialog;
    private CalendarPickerView dialogView;
    private final Set<Button> modeButtons = new LinkedHashSet<>();
    private static final String TAG = "SampleTimesSquareActivi";
    private ChildInfo child;
    private SimpleDateFormat sf;
    private FlippingLoadingDialog mLoadingDialog;
    /**
     * Both submit paths fill this list. leaveManager uses its first entry as bgdate, its last as
     * enddate, and its size as daynum, so it must be non-empty before leaveManager runs.
     */
    private List<String> datelist = new ArrayList<>();
    /**
     * Empty until the handler receives what 3, so a submit before user info arrives sends null
     * dept_id and post_id.
     */
    private HashMap<Integer, String> userMap = new HashMap<>();
    /**
     * Full timestamp format, used for the record's billdate.
     */
    private SimpleDateFormat dateFormat03 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Created on the main thread. It receives the save thread's outcome (1 or 2) and the fetched
     * employee item (3).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                CommonTools.showShortToast(LeaveManageMentActivity.this, R.string.leavesuccess);
                // Success dismisses the loading dialog and closes the screen. Failure (what 2)
                // only dismisses it, so the user can submit again.
                mLoadingDialog.dismiss();
                finish();
            } else if (msg.what == 2) {
                CommonTools.showShortToast(LeaveManageMentActivity.this, R.string.Leavefailed);
                mLoadingDialog.dismiss();
            } else if (msg.what == 3) {
                userMap = (HashMap<Integer, String>) msg.obj;
            }
        }
    };
    private RelativeLayout rl_begindate, rl_enddate;

    public LeaveManageMentActivity() {
        super(R.layout.activity_leavemanagerment_layout);
    }

    @Override
    protected void initViews() {
        rl_begindate = (RelativeLayout) findViewById(R.id.rl_begindate);
        rl_enddate = (RelativeLayout) findViewById(R.id.rl_enddate);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tv_begindate = (TextView) findViewById(R.id.tv_begindate);
        tv_enddate = (TextView) findViewById(R.id.tv_enddate);
        // Zero-padded yyyy-MM-dd. Removing the dashes gives an eight-digit number whose numeric
        // order matches date order, which the date checks rely on.
        sf = new SimpleDateFormat("yyyy-MM-dd");
        mLoadingDialog = new FlippingLoadingDialog(LeaveManageMentActivity.this, getResources().getString(R.string.dataprocessing) + ".\t.\t.");//加载动画
        child = (ChildInfo) getIntent().getSerializableExtra("child");
        et_cause = (EditText) findViewById(R.id.et_cause);
        button = (Button) findViewById(R.id.button);

    }

    @Override
    protected void initEvents() {
        tvTitle.setText(getResources().getString(R.string.leavemanagement));
        // Both rows start at today, so the initial range covers exactly one day.
        tv_begindate.setText(sf.format(new Date()));
        tv_enddate.setText(sf.format(new Date()));
        getUserInfos();
        // The calendar's selectable range runs from one year before today to one year after.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        Date today = new Date();
        // initButtonListeners re-initialises this same view in MULTIPLE mode with no selected
        // dates, which replaces this single-mode setup.
        calendar.init(lastYear.getTime(), nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(today);
        initButtonListeners(nextYear, lastYear);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares end and begin as yyyyMMdd integers. A negative difference means the end
                // is before the begin; equal dates pass.
                if (Integer.parseInt(tv_enddate.getText().toString().replace("-", "")) - Integer.parseInt(tv_begindate.getText().toString().replace("-", "")) < 0) {
                    CommonTools.showShortToast(LeaveManageMentActivity.this, R.string.timeofdepartureisincorrectpleasereconfirm);
                } else if (et_cause.getText().toString().equals("")) {
                    CommonTools.showShortToast(LeaveManageMentActivity.this, R.string.leavereasonisnotempty);
                } else {
                    int spacingday = 0;
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar cal = Calendar.getInstance();
                    Calendar cal2 = Calendar.getInstance();
                    long timeFrom = 0;
                    long timeTo = 0;
                    try {
                        cal.setTime(fmt.parse(tv_begindate.getText().toString()));
                        timeFrom = cal.getTimeInMillis();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        cal2.setTime(fmt.parse(tv_enddate.getText().toString()));
                        timeTo = cal2.getTimeInMillis();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Milliseconds divided by 86,400,000, which fits in an int. A span of
                    // 172,800,000 ms gives 2. leaveManager takes its values from datelist, not
                    // from this argument.
                    spacingday = (int) ((timeTo - timeFrom) / (1000 * 3600 * 24));
                    datelist.clear();
                    // Adds each day from begin through end inclusive. Equal dates give one entry,
                    // and a begin and end two days apart give three entries.
                    while (!cal.after(cal2)) {
                        datelist.add(fmt.format(cal.getTime()));
                        cal.add(Calendar.DATE, 1);
                    }
                    leaveManager(tv_begindate.getText().toString(), tv_enddate.getText().toString(), spacingday + "");
                }
            }
        });
        rl_begindate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateWindow daywindow = new DateWindow(LeaveManageMentActivity.this, new IPickDate() {
                    boolean mFired = false;

                    @Override
                    public void onPickDate(int year, int month, int day) {
                        // Zero-pads month and day to two digits, so month 3, day 7 becomes
                        // "-03-07". This keeps the string in the same form sf produces.
                        StringBuffer sb = new StringBuffer();
                        sb.append(year);
                        if (month < 10) {
                            sb.append("-0" + month);
                        } else {
                            sb.append("-" + month);
                        }
                        if (day < 10) {
                            sb.append("-0" + day);
                        } else {
                            sb.append("-" + day);
                        }
                        // A begin date is accepted only if it is today or later, because a
                        // difference of 0 passes. An earlier date leaves the row unchanged and
                        // shows a toast.
                        if (Integer.parseInt(sb.toString().replace("-", "")) - Integer.parseInt(sf.format(new Date()).replace("-", "")) >= 0) {
                            tv_begindate.setText(sb.toString());
                        } else {
                            CommonTools.showShortToast(LeaveManageMentActivity.this, R.string.thedateoftheselectionshouldnotbelessthanthecurrentdate);
                        }
                    }

                    @Override
                    public void onCancelPickDate() {
                    }
                });
                daywindow.showAtLocation((View) findViewById(R.id.rl_begindate), Gravity.CENTER, 0, 0);
            }
        });
        rl_enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateWindow daywindow = new DateWindow(LeaveManageMentActivity.this, new IPickDate() {

                    @Override
                    public void onPickDate(int year, int month, int day) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(year);
                        if (month < 10) {
                            sb.append("-0" + month);
                        } else {
                            sb.append("-" + month);
                        }
                        if (day < 10) {
                            sb.append("-0" + day);
                        } else {
                            sb.append("-" + day);
                        }
                        // The end date must not fall before the begin date currently shown. The
                        // begin row's picker does not check the end date again.
                        if (Integer.parseInt(sb.toString().replace("-", "")) - Integer.parseInt(tv_begindate.getText().toString().replace("-", "")) >= 0) {
                            tv_enddate.setText(sb.toString());
                        } else {
                            CommonTools.showShortToast(LeaveManageMentActivity.this, R.string.timeofdepartureisincorrectpleasereconfirm);
                        }
                    }

                    @Override
                    public void onCancelPickDate() {
                    }
                });
                daywindow.showAtLocation((View) findViewById(R.id.rl_begindate), Gravity.CENTER, 0, 0);
            }
        });
    }

    public void leaveManager(String beginTime, String endTime, String days) {
        // Checks the reason again here because the done_button path calls this method without the
        // submit button's reason check.
        if (et_cause.getText().toString().isEmpty()) {
            CommonTools.showShortToastString(LeaveManageMentActivity.this, "请输入请假理由");
        } else {
            mLoadingDialog.show();
            // The three parameters are not read; every date value comes from datelist, which both
            // callers fill before calling.
            final BindItem bindItem = new BindItem();
            // A new random UUID is used for each submit, so repeated submits create separate
            // records.
            bindItem.put("billid", UUID.randomUUID().toString());
            bindItem.put("emp_id", baseApplication.getUserId_2());
            bindItem.put("creator", baseApplication.getUserId_2());
            bindItem.put("dept_id", userMap.get("dept_id"));
            bindItem.put("post_id", userMap.get("emp_post"));
            bindItem.put("bgdate", datelist.get(0));
            bindItem.put("enddate", datelist.get(datelist.size() - 1));
            bindItem.put("billdate", dateFormat03.format(new Date()));
            // daynum is the number of dates in datelist, not the span from the submit button, e.g.
            // three selected calendar days give 3.
            bindItem.put("daynum", datelist.size());
            bindItem.put("cause", et_cause.getText().toString());
            bindItem.setStatus(StatusType.New);
            // The save is a network call, so it runs on a plain thread and reports back only
            // through handler messages.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Webservice.SaveData("EmployeeLeaveRecord", "0", bindItem);
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);

                    } catch (Exception e) {
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                        mLoadingDialog.dismiss();
                    }
                }
            }.start();
        }

    }

    public void onBackBtn(View v) {
        this.finish();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfos() {
        // doInBackground reads emp_id from its first map argument and returns false when it gets
        // no arguments.
        Map<String, Object> param = new HashMap<>();
        param.put("emp_id", baseApplication.getUserId_2());
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            private BindItem getItem;

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    if (params == null || params.length == 0)
                        return false;
                    Map<String, Object> inParam = params[0];
                    final String emp_id = inParam.get("emp_id").toString();
                    SqlConds conds = new SqlConds();
                    conds.add("emp_id", emp_id);
                    // Fetches emp_post, dept_id and emp_name from the Employee record whose emp_id
                    // matches the current user.
                    getItem = Webservice.RetrieveBindItem("Employee", "emp_post,dept_id,emp_name", conds);
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // On failure getItem stays null: a toast tells the user, no message is sent and userMap
                // stays empty.
                if (getItem != null) {
                    Message message = new Message();
                    message.obj = getItem;
                    message.what = 3;
                    handler.sendMessage(message);
                } else {
                    CommonTools.showShortToastString(LeaveManageMentActivity.this, "获取用户信息失败");
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }, param);
    }

    /**
     * Resets the day view adapter and clears decorators, then re-initialises the calendar for the
     * same two-year range in MULTIPLE mode. The dates list is empty, so nothing starts selected.
     * It also wires done_button as the second submit path.
     */
    private void initButtonListeners(Calendar nextYear, Calendar lastYear) {
        //修改日历的皮肤
        this.calendar.setCustomDayView(new DefaultDayViewAdapter());
        Calendar lasYear = Calendar.getInstance();
        ArrayList<Date> dates = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            lasYear.add(Calendar.DATE, 3);
        }
        this.calendar.setDecorators(Collections.<CalendarCellDecorator>emptyList());
        this.calendar.init(lastYear.getTime(), nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                .withSelectedDates(dates);
        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one date must be selected. Each selected Date's millisecond value goes
                // through stampToDate and is added to datelist in getSelectedDates order.
                if (calendar.getSelectedDates().size() > 0) {
                    // rebuild the list from the current selection on every submit
                    datelist.clear();
                    for (int i = 0; i < calendar.getSelectedDates().size(); i++) {
                        Log.e(TAG, "ssSelected time in millis: " + calendar.getSelectedDates().get(i).getTime());//获取时间戳
                        Log.e(TAG, "assSelected time in millis: " + stampToDate(calendar.getSelectedDates().get(i).getTime() + ""));
                        datelist.add(stampToDate(calendar.getSelectedDates().get(i).getTime() + ""));
                    }
                    // Passes empty strings because leaveManager reads only datelist, the reason
                    // field and userMap.
                    leaveManager("", "", "");
                } else {
                    CommonTools.showLongToast(LeaveManageMentActivity.this, "请选择日期！");
                }
            }
        });
    }

    //时间戳转字符串
    public static String stampToDate(String s) {
        // Parses the text as a long millisecond count and formats it as yyyy-MM-dd in the device's
        // default time zone. Text that is not a number throws NumberFormatException.
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }

    private void showCalendarInDialog(String title, int layoutId) {

        // Inflates a separate calendar view to serve as the dialog's content; it is not the
        // calendar field shown on the page.
        dialogView = (CalendarPickerView) getLayoutInflater().inflate(layoutId, null, false);
        theDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(dialogView)
                .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                    }
                })
                .create();
        // Calls fixDialogDimens only after the dialog is on screen and has been measured.
        theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                Log.e(TAG, "onShow: fix the dimens!");
                dialogView.fixDialogDimens();
            }
        });
        theDialog.show();
    }

    /**
     * Disables only the given button and enables every other one in modeButtons.
     */
    private void setButtonsEnabled(Button selected) {
        for (Button button : modeButtons) {
            button.setEnabled(button != selected);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Work is needed only when the calendar dialog is open.
        boolean isShowingDialog = theDialog != null && theDialog.isShowing();
        if (isShowingDialog) {
            Log.e(TAG, "Config change: unfix the dimens so I'll get remeasured!");
            // Unfixing before super lets the dialog's calendar be measured again for the new
            // configuration.
            dialogView.unfixDialogDimens();
        }
        super.onConfigurationChanged(newConfig);
        if (isShowingDialog) {
            // Posting delays the re-fix until the view has processed the configuration change.
            dialogView.post(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "Config change done: re-fix the dimens!");
                    dialogView.fixDialogDimens();
                }
            });
        }
    }
}
