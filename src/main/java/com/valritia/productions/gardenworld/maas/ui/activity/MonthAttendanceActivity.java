/*
 * Shows one class's attendance for a chosen month: each row is a day with expected and present
 * counts, and two summary views show the average attendance rate. A month in yyyyMM form goes to
 * getMonthAttendance, which queries the AttendanceClassMonth web service in an AsyncTask and posts
 * the outcome to mHandler. mHandler refills four parallel lists shared with ListMonthAttenAdapter,
 * then refreshes the list and the averages. updateTitle keeps three month labels (previous,
 * current, next) in currentYd, currentTd and currentTod, using the shared Calendar c. The left and
 * right controls shift that window by one month and reload, and the centre control opens a date
 * picker; initViews must run updateTitle once before the side controls have labels to shift from.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级月考勤
 *
 * @ClassName: MonthAttendanceActivity
 */
public class MonthAttendanceActivity extends BaseActivity {

    private TextView tvTitle;
    private TextView tvYd;
    private TextView tvTd;
    private TextView tvTod;
    private LinearLayout layRight;
    private LinearLayout layLeft;
    private RelativeLayout rlayCenter;

    private ListView list_month_attendance; // 月考勤列表
    List<String> dates = new ArrayList<String>(); // 时间日期列表
    List<String> originaAtten = new ArrayList<String>(); // 应到人数
    List<String> actualAtten = new ArrayList<String>(); // 实到人数
    List<String> rates = new ArrayList<String>(); // 考勤率
    private ListMonthAttenAdapter monthAttenAdapter; // 月考勤自定义适配器
    private TextView textAveCql; // 平均出勤率

    /**
     * Shared working calendar; updateTitle and the date-picker callback both overwrite its time,
     * so it carries no lasting state between calls.
     */
    Calendar c = Calendar.getInstance();
    /**
     * Display format for month labels; the year digits plus 年 take five characters, which is why
     * the side labels use substring(5) to show only the MM月 part.
     */
    private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM月");
    /**
     * Query format passed to the web service as dateYm.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
    /**
     * Month labels in dateFormat02 form, as set by updateTitle: currentYd is the month before
     * currentTd and currentTod the month after it.
     */
    private String currentTd;
    private String currentTod;
    private String currentYd;
    DateWindow datepicker;
    private TextView two;

    private String userId;
    private String gcID;

    public MonthAttendanceActivity() {
        // Passes this screen's layout resource to BaseActivity's constructor.
        super(R.layout.activity_month_attendanceofchild);
    }

    @Override
    protected void initActivity() {
        super.initActivity();

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.monthlyattendancemanagement);
        tvTitle.getPaint().setFakeBoldText(true);
        tvYd = (TextView) findViewById(R.id.tvyd);
        tvTd = (TextView) findViewById(R.id.tvtd);
        tvTod = (TextView) findViewById(R.id.tvtod);
        layRight = (LinearLayout) findViewById(R.id.layRight);
        layLeft = (LinearLayout) findViewById(R.id.layLeft);
        rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);

        list_month_attendance = (ListView) findViewById(R.id.list_month_atten);
        textAveCql = (TextView) findViewById(R.id.atten_rate);
        // The adapter keeps references to these same four lists, so mHandler refills them in place
        // and then needs only notifyDataSetChanged; replacing the lists with new objects would
        // leave the adapter showing stale data.
        monthAttenAdapter = new ListMonthAttenAdapter(this, dates,
                originaAtten, actualAtten, rates);
        list_month_attendance.setAdapter(monthAttenAdapter);
        list_month_attendance
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent(MonthAttendanceActivity.this,
                                AttDayChildActivity.class);
                        // The row position indexes the same date list the adapter shows, so the
                        // day screen receives that row's date string.
                        intent.putExtra("data", dates.get(position));
                        startActivity(intent);
                    }
                });
        two = (TextView) findViewById(R.id.two);
    }

    @Override
    protected void initViews() {
        // 获取用户ID
        userId = baseApplication.getUserId_2();
        // Without a user id nothing is loaded, and the three month controls get no click
        // listeners.
        if (!StringUtils.isEmpty(userId)) {
            // 获取班级信息
            gcID = baseApplication.getGradeClass().getGcId();
            // Loads today's month straight away, formatted as yyyyMM.
            getMonthAttendance(gcID, dateFormat.format(new Date()));
            //左侧点击控件-日期跳转
            layLeft.setOnClickListener(new MyOnClickListener());
            //中间点击控件-弹出日期选择框
            rlayCenter.setOnClickListener(new MyOnClickListener());
            //右侧点击控件-日期跳转
            layRight.setOnClickListener(new MyOnClickListener());
            try {

                // Mode 2 centres the labels on the current month and sets the previous and next
                // month fields that the left and right controls read later.
                updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);

            } catch (ParseException e) {

                e.printStackTrace();
            }

        }

    }

    /**
     * 返回按钮
     *
     * @Title: onBackBtn
     */

    public void onBackBtn(View view) {
        // Closes this screen; the View parameter gives it the signature of a click handler.
        this.finish();
    }

    /**
     * 获取月考勤信息
     *
     * @param gcId
     * @param dateYm
     * @Title: getMonthAttendance
     * @return: void
     */
    private void getMonthAttendance(final String gcId, final String dateYm) {
        // The dialog is closed by onPostExecute on failure, or by mHandler for either data
        // outcome.
        showLoadingDialog();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("gcId", gcId);
        param.put("dateYm", dateYm);
        // The task reads gcId and dateYm back from the parameter map instead of using the captured
        // final arguments.
        AsyncTask<Map<String, Object>, Integer, Boolean> task = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            BindList getlist;

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    // A missing parameter map yields false rather than an exception.
                    if (params == null || params.length == 0)
                        return false;
                    String tGcId = params[0].get("gcId").toString();
                    String tDateYm = params[0].get("dateYm").toString();
                    SqlConds conds = new SqlConds();
                    conds.add("gc_id", tGcId);
                    conds.add("date_ym", tDateYm);
                    // Filters the service data by class id and month; any exception here,
                    // including a missing map entry, makes the task return false.
                    getlist = Webservice.RetrieveBindList2(
                            "AttendanceClassMonth", conds);

                } catch (Exception ex) {
                    Log.e("MonthAttendanceActivity", "RetrieveBindList2 failed", ex);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // A failed call is reported as an error. An empty list is reported with arg1 2.
                if (result == null || !result) {
                    dismissLoadingDialog();
                    CommonTools.showShortToast(MonthAttendanceActivity.this,
                            R.string.pleasetryagain);
                    return;
                }
                // A null list is handled the same way as an empty one.
                if (getlist != null && getlist.size() > 0) {
                    Message msg = new Message();
                    msg.obj = getlist; // 考勤列表
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.arg1 = 2;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        // The task is not started in this method; it and the parameter map are handed to
        // BaseActivity's putAsyncTask.
        putAsyncTask(task, param);
    }

    /**
     * 处理考勤查询结果
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Handles the two outcomes posted by onPostExecute; a message with any other arg1 changes
        // nothing.
        public void handleMessage(android.os.Message msg) {
            if (msg.arg1 == 1) {
                dismissLoadingDialog();
                dates.clear();
                originaAtten.clear();
                actualAtten.clear();
                rates.clear();
                BindList list = (BindList) msg.obj;
                // sum collects each day's rate as a percentage number for the average below.
                float sum = 0;
                NumberFormat numberFormat = NumberFormat.getPercentInstance();

                for (int i = 0; i < list.size(); i++) {
                    BindItem item = list.get(i);
                    dates.add(CommonTools.getStringByMap(item, "date"));
                    originaAtten.add(CommonTools.getStringByMap(item, "y_d"));
                    actualAtten.add(CommonTools.getStringByMap(item, "s_d"));
                    String rateString = CommonTools.getStringByMap(item, "cql");
                    String rate = "0.0%";
                    // cql is a fraction, so a day with 0.85 adds 85 to sum and is shown through
                    // the percent format as 85%; an empty cql shows 0.0% and adds nothing, but
                    // that day still counts in the divisor.
                    if (!rateString.equals("")) {
                        float rate_f = Float.parseFloat(rateString);
                        sum += 100 * rate_f;
                        rate = numberFormat.format(rate_f);
                    }
                    rates.add(rate);
                }
                try {
                    monthAttenAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    CommonTools.showShortToast(
                            MonthAttendanceActivity.this,
                            R.string.pleasetryagain);
                }
                // The average is sum divided by the number of days, then floored; Math.floor
                // returns a double, so days of 0.85 and 0.90 give 175 / 2 = 87.5, shown as 87.0%.
                textAveCql.setText(Math.floor(sum / list.size()) + "%");
                two.setText(Math.floor(sum / list.size()) + "%");
            }
            if (msg.arg1 == 2)//第二分支是第一分支没有返回数据的情况
            {
                // Empties the list and resets both summaries so the previous month's rows and
                // average do not stay on screen.
                dismissLoadingDialog();
                CommonTools.showShortToast(MonthAttendanceActivity.this, R.string.nodatafound);
                dates.clear();
                originaAtten.clear();
                actualAtten.clear();
                rates.clear();
                try {
                    monthAttenAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("MonthAttendanceActivity", e.getMessage());
                }
                textAveCql.setText("0.0%");
                two.setText("0.0%");
            }
        }

    };

    /**
     * 日期切换点击事件
     *
     * @ClassName: MyOnClickListener
     */
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                int id = v.getId();
                // Left: mode 0 with the next-month label moves the window one month back; the
                // query then parses the new current month from tvTd, which holds the full yyyy年MM月
                // text.
                if (id == R.id.layLeft) {
                    updateTitle(currentTod, 0);
                    getMonthAttendance(gcID, dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
                } else if (id == R.id.rlayCenter) {
                    // Centre: the picked year and month become the new current month; the day
                    // argument is not used.
                    datepicker = new DateWindow(MonthAttendanceActivity.this,
                            new IPickDate() {
                                @Override
                                public void onPickDate(int year, int month, int day) {
                                    try {
                                        // The month is not zero-padded here; updateTitle mode 2
                                        // reformats it, so the labels come out padded.
                                        String ym = year + "年" + month + "月";
                                        updateTitle(ym, 2);
                                        // Parses the label again to turn the 年/月 text into yyyyMM
                                        // for the query.
                                        c.setTime(dateFormat02.parse(ym));
                                        ym = dateFormat.format(c.getTime());
                                        getMonthAttendance(gcID, ym);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onCancelPickDate() {

                                }
                            });
                    datepicker.showAtLocation((View) findViewById(R.id.monthAttendance),
                            Gravity.CENTER, 0, 0);
                } else if (id == R.id.layRight) {
                    // Right: mode 1 with the previous-month label moves the window one month
                    // forward, then reloads the new centre month.
                    updateTitle(currentYd, 1);
                    getMonthAttendance(gcID, dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
                }
            } catch (Exception e) {
                // Any error, such as a label that is still null or fails to parse, shows a toast
                // and passes this activity to AppManager.killActivity.
                e.printStackTrace();
                CommonTools.showShortToast(MonthAttendanceActivity.this,
                        R.string.dataexception);
                AppManager.getInstance().killActivity(MonthAttendanceActivity.this);
            }
        }
    }


    /**
     * Nothing is registered here; the month controls get their listeners in initViews once a user
     * id is present.
     */
    @Override
    protected void initEvents() {

    }

    /**
     * 更新日期标题
     *
     * @param currentTd
     * @param mode
     * @throws ParseException
     */
    public void updateTitle(String currentTd, int mode) throws ParseException {

        // The parameter shadows the currentTd field, so the field is always written as
        // this.currentTd; a mode other than 0, 1 or 2 leaves every label unchanged.
        switch (mode) {
            // Mode 0 steps back from the given month: passing T+1 sets currentTod to T, currentTd
            // to T-1 and currentYd to T-2, since each add moves the same calendar one further
            // month, so these steps must keep this order.
            case 0:

                c.setTime(dateFormat02.parse(currentTd));
                c.add(Calendar.MONTH, -1);
                currentTod = dateFormat02.format(c.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));

                c.add(Calendar.MONTH, -1);
                this.currentTd = dateFormat02.format(c.getTime());
                // The centre label shows the whole text including the year, while the side labels
                // drop it.
                tvTd.setText(this.currentTd.substring(0, this.currentTd.length()));

                c.add(Calendar.MONTH, -1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));

                break;

            // Mode 1 steps forward from the given month: passing T-1 sets currentYd to T,
            // currentTd to T+1 and currentTod to T+2.
            case 1:

                c.setTime(dateFormat02.parse(currentTd));
                c.add(Calendar.MONTH, 1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));

                c.add(Calendar.MONTH, 1);
                this.currentTd = dateFormat02.format(c.getTime());
                tvTd.setText(this.currentTd.substring(0, this.currentTd.length()));

                c.add(Calendar.MONTH, 1);
                currentTod = dateFormat02.format(c.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));

                break;

            // Mode 2 centres on the given month: it becomes currentTd, currentYd is one month
            // earlier, and adding 2 from there gives currentTod one month later.
            case 2:

                // Logs the old centre label before it is replaced.
                Log.e("vvv", "vvvvvvv" + this.currentTd);
                this.currentTd = currentTd;

                // Parsing and formatting back normalises the text, so a picker value with a
                // one-digit month comes out zero-padded.
                c.setTime(dateFormat02.parse(this.currentTd));
                this.currentTd = dateFormat02.format(c.getTime());

                c.add(Calendar.MONTH, -1);
                currentYd = dateFormat02.format(c.getTime());

                c.add(Calendar.MONTH, 2);
                currentTod = dateFormat02.format(c.getTime());

                tvYd.setText(currentYd.substring(5, currentYd.length()));
                tvTd.setText(this.currentTd.substring(0, this.currentTd.length()));
                tvTod.setText(currentTod.substring(5, currentTod.length()));

                break;

        }

    }

    /**
     * 自定义月考勤的适配器
     *
     * @ClassName: ListMonthAttenAdapter
     */
    public class ListMonthAttenAdapter extends BaseAdapter {
        private Context context;
        /**
         * The constructor replaces these empty lists with the activity's own lists.
         */
        List<String> l_times = new ArrayList<String>();
        List<String> l_originaAtten = new ArrayList<String>();
        List<String> l_actualAtten = new ArrayList<String>();
        List<String> l_rates = new ArrayList<String>();
        private LayoutInflater layoutInflater;
        private int resource = R.layout.list_item_month_attendance;

        public ListMonthAttenAdapter(Context context, List<String> l_times,
                                     List<String> l_originaAtten, List<String> l_actualAtten,
                                     List<String> l_rates) {
            this.context = context;
            this.l_times = l_times;
            this.l_originaAtten = l_originaAtten;
            this.l_actualAtten = l_actualAtten;
            this.l_rates = l_rates;
        }

        @Override
        public int getCount() {
            // The row count follows the date list; getView indexes the other three lists by the
            // same position, so they must be at least as long.
            return l_times.size();
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are not used by this screen; both methods return 0.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is built on each call, but a reused row view replaces it with the
            // holder kept in its tag.
            ViewHolder holder = new ViewHolder();
            layoutInflater = LayoutInflater.from(context);
            // Only a newly inflated row looks up its four TextViews; a reused row takes them from
            // its tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(resource, null);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.originaAtten = (TextView) convertView
                        .findViewById(R.id.origina_atten);
                holder.actualAtten = (TextView) convertView
                        .findViewById(R.id.actual_atten);
                holder.rate = (TextView) convertView.findViewById(R.id.rate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.date.setText(l_times.get(position));
            holder.originaAtten.setText(l_originaAtten.get(position).toString());
            holder.actualAtten.setText(l_actualAtten.get(position).toString());
            holder.rate.setText(l_rates.get(position));
            // The rate text set just above is then replaced: both counts are parsed as floats and
            // cut to int, so y_d 30 and s_d 27 show as 未到3，已到27人.
            float expectedCount = Float.parseFloat(l_originaAtten.get(position).toString());// 应到人数
            float presentCount = Float.parseFloat(l_actualAtten.get(position).toString());// 实到人数
            // 显示未到和已到人数
            holder.rate.setText("未到" + ((int) expectedCount - (int) presentCount) + "，已到" + (int) presentCount + "人");


            return convertView;
        }

    }

    /**
     * Holds one row's four TextViews in the row view's tag, so getView skips findViewById when a
     * row is reused.
     */
    public class ViewHolder {
        TextView date;
        TextView originaAtten;
        TextView actualAtten;
        TextView rate;
    }

}
