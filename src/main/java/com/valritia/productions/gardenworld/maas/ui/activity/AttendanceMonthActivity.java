/*
 * Shows a user's attendance records for one month and lets them step to the previous or next month
 * or pick a month from a date window. Three strings hold the previous, current and next month in
 * the 年/月 display pattern; updateTitle recomputes them and the header labels, and getHttpResponse
 * turns the current and next month into a recTime range and loads matching Attendance rows on a
 * background task into the list adapter. Every month change calls updateTitle first and
 * getHttpResponse second, because the query reads the strings updateTitle has just written.
 * Nothing is wired or loaded when no user id is set.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.adapter.AttendanceMonAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 月考勤
 */
public class AttendanceMonthActivity extends BaseActivity {
    private TextView tvTitle;
    private LinearLayout layRight, layLeft;
    private RelativeLayout rlayCenter;
    private ListView lvMain;
    private AttendanceMonAdapter adapter;
    private TextView tvYd, tvTd, tvTod;// 上月，本月，下月
    /**
     * currentTd is the month shown, and currentYd and currentTod are one month before and after
     * it, all in the dateFormat02 pattern. These strings are the only month state carried from one
     * click to the next.
     */
    private String currentYd, currentTd, currentTod;


    /**
     * Scratch calendar for month arithmetic. After updateTitle it points at whichever month was
     * computed last, which is not always the month shown.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * arg1 0 always dismisses the loading dialog and asks the user to retry. arg1 1 dismisses it
     * and shows the retry toast only when obj is the string "0". Any other arg1 is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                dismissLoadingDialog();
                CommonTools.showShortToast(AttendanceMonthActivity.this, R.string.pleasetryagain);
            }
            if (msg.arg1 == 1) {
                dismissLoadingDialog();
                if (msg.obj != null && msg.obj.equals("0")) {
                    CommonTools.showShortToast(AttendanceMonthActivity.this, R.string.pleasetryagain);
                }
            }
        }
    };

    public AttendanceMonthActivity() {
        super(R.layout.activity_attendance_month);
    }

    @Override
    protected void initViews() {
        lvMain = (ListView) findViewById(R.id.lvMain);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(StringUtils.getText(this, R.string.monthlyattendance));
        tvTitle.getPaint().setFakeBoldText(true);

        tvYd = (TextView) findViewById(R.id.tvyd);
        tvTd = (TextView) findViewById(R.id.tvtd);
        tvTod = (TextView) findViewById(R.id.tvtod);
        layRight = (LinearLayout) findViewById(R.id.layRight);
        layLeft = (LinearLayout) findViewById(R.id.layLeft);
        rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);

        adapter = new AttendanceMonAdapter(AttendanceMonthActivity.this,getIntent().getStringExtra("attmode"));
        lvMain.setAdapter(adapter);
        // The month buttons are wired and the first load runs only when a user id exists.
        if (!isLoggedOut()) {
            layLeft.setOnClickListener(new MyOnClickListener());
            rlayCenter.setOnClickListener(new MyOnClickListener());
            layRight.setOnClickListener(new MyOnClickListener());

            try {
                // DateFormat.format(Object) accepts a Long as epoch milliseconds, so this produces
                // the current month as the title, and mode 2 derives its neighbours before the
                // first load.
                updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
                getHttpResponse();
            } catch (ParseException e) {
                CommonTools.showShortToast(this, R.string.pleasetryagain);
            }
        }
    }


    private boolean isLoggedOut() {
        if (StringUtils.isEmpty(baseApplication.getUserId_2())) {
            return true;
        }
        return false;
    }

    /**
     * Written by the background task and read in onPostExecute. A failed load replaces it with an
     * empty list, so the previous month's rows are not left on screen.
     */
    private BindList bindlist = null;
    public void getHttpResponse() {
        showLoadingDialog();
        final SqlConds cond = new SqlConds();
        cond.add("OWNER", baseApplication.getUserId_2());
        cond.add("type", "1");
        try {
            // The range runs from the first day of the current month up to, but not including, the
            // first day of the next month. The 年/月 strings are parsed and re-formatted to yyyy-MM
            // before "-01" is appended. When currentTd is the twelfth month, currentTod has
            // already been rolled by Calendar into the first month of the following year.
            cond.add("recTime", ">=", dateFormat.format(dateFormat02.parse(currentTd)) + "-01");
            cond.add("recTime", "<", dateFormat.format(dateFormat02.parse(currentTod)) + "-01");
        } catch (ParseException e) {
            // A title that doesn't parse ends the call without starting a query.
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("query", cond);
        AsyncTask<Map<String, Object>, Integer, Boolean> asyncTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                if (params == null || params.length <= 0) {
                    return false;
                }

                if (params == null || params.length <= 0) {
                    return false;
                }
                Map<String, Object> param = params[0];
                SqlQuery query = new SqlQuery();
                SqlConds cond = (SqlConds) param.get("query");
                query.addCond(cond);
                query.setTable("Attendance");
                try {
                    // If the call fails, bindlist keeps its previous value. onPostExecute checks
                    // the result and clears the list on failure.
                    bindlist = Webservice.RetrieveBindList(query);
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                dismissLoadingDialog();
                if (result == null || !result) {
                    bindlist = new BindList();
                    CommonTools.showShortToast(AttendanceMonthActivity.this, R.string.pleasetryagain);
                }
                // Runs on both paths, so after every load the adapter holds either the fetched
                // rows or, after a failure, an empty list.
                adapter.setBindlist(bindlist);
                adapter.notifyDataSetChanged();
            }

        };
        putAsyncTask(asyncTask, params);
    }

    DateWindow datepicker;

    /**
     * 创建点击监听类
     *
     */
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            try {
                int id = v.getId();
                if (id == R.id.layLeft) {
                    // Stepping back passes the next month to mode 0, which subtracts one month
                    // three times. With current month M, the new next, current and previous months
                    // become M, M-1 and M-2.
                    updateTitle(currentTod, 0);
                    getHttpResponse();
                } else if (id == R.id.rlayCenter) {
                    datepicker = new DateWindow(AttendanceMonthActivity.this, new IPickDate() {
                        @Override
                        public void onPickDate(int year, int month, int day) {
                            try {
                                // The picked month is not zero-padded here. dateFormat02 still
                                // parses it, and mode 2 re-formats it so that currentTd gets a
                                // two-digit month: a picked month 5 is stored as 05.
                                String data = year + "年" + month + "月";
                                updateTitle(data, 2);
                                calendar.setTime(dateFormat02.parse(data));
                                AttendanceMonthActivity.this.getHttpResponse();
                            } catch (ParseException e) {
                            }
                        }

                        @Override
                        public void onCancelPickDate() {
                        }
                    });
                    View relativeLayout = findViewById(R.id.monthAttendanceTeacher);
                    datepicker.showAtLocation(relativeLayout, Gravity.CENTER, 0, 0);
                } else if (id == R.id.layRight) {
                    // Stepping forward passes the previous month to mode 1, which adds one month
                    // three times. With current month M, the new previous, current and next months
                    // become M, M+1 and M+2.
                    updateTitle(currentYd, 1);
                    getHttpResponse();
                }
            } catch (Exception e) {
                // 捕获异常
                e.printStackTrace();
                CommonTools.showShortToast(AttendanceMonthActivity.this, R.string.failedtogetdata);
                // 关闭当前界面
                AppManager.getInstance().killActivity(AttendanceMonthActivity.this);
            }
        }
    }

    /**
     * Display and state pattern. For four-digit years the text before the month is exactly five
     * characters, so the side labels use substring(5) to show only the month part.
     */
    private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM月");
    /**
     * Query pattern; appending "-01" turns it into the first day of that month.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");

    /**
     * 刷新
     *
     * @param title
     * @param index 0:向后,1:向前,2:直接设置日期
     * @throws ParseException
     */
    public void updateTitle(String title, int index) throws ParseException {
        switch (index) {
            case 0:// 向后
                // 标题
                this.calendar.setTime(dateFormat02.parse(title));
                calendar.add(Calendar.MONTH, -1);
                currentTod = dateFormat02.format(calendar.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                calendar.add(Calendar.MONTH, -1);
                currentTd = dateFormat02.format(calendar.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                calendar.add(Calendar.MONTH, -1);
                currentYd = dateFormat02.format(calendar.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                break;
            case 1:// 向前
                // 标题
                this.calendar.setTime(dateFormat02.parse(title));
                calendar.add(Calendar.MONTH, 1);
                currentYd = dateFormat02.format(calendar.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                calendar.add(Calendar.MONTH, 1);
                currentTd = dateFormat02.format(calendar.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                calendar.add(Calendar.MONTH, 1);
                currentTod = dateFormat02.format(calendar.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
            case 2:// 直接设置日期
                currentTd = title;
                this.calendar.setTime(dateFormat02.parse(currentTd));
                // Re-formatting the parsed title normalises it to two-digit months, so currentTd
                // can differ from the text that was passed in.
                currentTd = dateFormat02.format(calendar.getTime());
                // 上月
                calendar.add(Calendar.MONTH, -1);
                currentYd = dateFormat02.format(calendar.getTime());
                // 下月
                calendar.add(Calendar.MONTH, 2);
                currentTod = dateFormat02.format(calendar.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
            default:
                break;
        }
    }

    public void onBackBtn(View v) {
        finish();
    }

    /**
     * Nothing is wired here; the month buttons get their listeners in initViews, and only when a
     * user id is set.
     */
    @Override
    protected void initEvents() {

    }

}
