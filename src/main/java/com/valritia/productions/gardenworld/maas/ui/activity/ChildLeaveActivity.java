/*
 * Lets a parent request leave for one child. The screen shows the child's name from the launching
 * Intent, a begin and end date, a start and end clock time, a day count and a reason, then sends
 * them to the web service. initViews fills the views and their defaults: today for both dates, one
 * day, and times taken from the application's arrive and leave settings. initViews must run before
 * initEvents, because its listeners use the fields it sets. The date pickers keep the display
 * labels and the beginDateStr/endDateStr strings in step and recompute the day count, while the
 * time rows open a dialog whose choice comes back through mHandler; submitting validates, builds
 * the request map, saves it in an AsyncTask and finishes with RESULT_OK on success.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ChildLeaveActivity extends BaseActivity {

    private TextView tvEndTimes, tvStartTimes, tvTitle;
    private LinearLayout layEndDate, layStartDate, layEndTimes, layStartTimes;

    private TextView name, beginDate, endDate;
    private EditText leaveDays, reason;
    private Button leaveBtn;

    /**
     * Child id from the launching Intent, sent as child_id; the child's name is only displayed.
     */
    private String currentChild;
    /**
     * Begin date as year-month-day without zero padding, parsed by Date.valueOf for the day count
     * and the request; it is kept apart from the beginDate label, which holds the localized
     * display text.
     */
    private String beginDateStr;
    private String endDateStr;
    /**
     * Picker of the last date row tapped; each tap builds a new one.
     */
    private DateWindow datepicker;
    /**
     * List position from the launching Intent, -1 when absent, handed back unchanged in the result
     * Intent.
     */
    private int position = -1;

    /**
     * Hands this screen's layout id to BaseActivity; initViews then looks up its views by id.
     */
    public ChildLeaveActivity() {
        super(R.layout.activity_childleave);
    }


    /**
     * 检查数据
     *
     * @param flag -> 1:姓名,2:开始日期,3:结束日期,4:请假天数,5:请假理由
     * @return 错误信息
     */
    public String checkData(int flag) {
        // An empty string means the field passed; callers compare against "" and show any other
        // value as the error message.
        String ret = "";

        // Flags outside 1 to 5 fall to default and always pass.
        switch (flag) {
            // The name must be non-empty and made only of characters outside the listed ASCII and
            // full-width punctuation; matches needs the whole string to fit, so one such character
            // anywhere fails it.
            case 1:
                // 姓名
                if (StringUtils.isEmpty(name.getText().toString())) {
                    ret = StringUtils.getText(this, R.string.usernameisnotempty);
                } else if (!name.getText().toString().matches("[^`~\\-\\_\\!\\\\@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]+")) {
                    ret = StringUtils.getText(this, R.string.illegalcharacter);
                }
                break;
            case 2:
                // 开始日期
                if (StringUtils.isEmpty(beginDate.getText().toString())) {
                    ret = StringUtils.getText(this, R.string.startdatenotempty);
                }
                break;
            case 3:
                // 结束日期
                if (StringUtils.isEmpty(endDate.getText().toString())) {
                    ret = StringUtils.getText(this, R.string.enddateisnotempty);
                }
                break;
            // Text that is not an integer makes Integer.parseInt throw NumberFormatException out
            // of this method instead of returning a message; 0 and negative counts get the
            // incorrect-time message.
            case 4:
                // 天数
                if (StringUtils.isEmpty(leaveDays.getText().toString())) {
                    ret = StringUtils.getText(this, R.string.daysarenotallowedtoleave);
                } else if (Integer.parseInt(leaveDays.getText().toString()) <= 0) {
                    ret = StringUtils.getText(this, R.string.timeofdepartureisincorrectpleasereconfirm);
                }
                break;
            case 5:
                // 请假理由
                if (StringUtils.isEmpty(reason.getText().toString())) {
                    ret = StringUtils.getText(this, R.string.leavereasonisnotempty);
                }
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * 界面返回按钮
     *
     * @param v
     */
    public void onBackBtn(View v) {

        // Reports cancellation with no data to the caller before closing.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * 计算请假天数
     *
     * @return -1: 错误
     */
    public long countLeaveDays() {
        // Stays -1 when either date label is empty, for example after a successful submit clears
        // them.
        long ret = -1;

        // The labels are only checked for emptiness; the numbers come from beginDateStr and
        // endDateStr, which Date.valueOf parses as year-month-day.
        if (!StringUtils.isEmpty(beginDate.getText().toString())
                && !StringUtils.isEmpty(endDate.getText().toString())) {
            // 开始日期
            Date beginDateForm = Date.valueOf(beginDateStr);
            long beginDateLong = beginDateForm.getTime();

            // 结束日期
            Date endDateForm = Date.valueOf(endDateStr);
            long endDateLong = endDateForm.getTime();

            // The difference is divided as a double and rounded, so a day shortened or lengthened
            // by a clock change still counts whole, and one is added. Equal begin and end dates
            // give 1. An end before the begin gives 0 or less, and callers only use values above 0.
            ret = (long) (((double) (endDateLong - beginDateLong)
                    / (0x5265C00)) + 0.5 + 1);
        }

        // Worked case: an end two calendar days after the begin gives 2.0 + 0.5 + 1 = 3.5, cast
        // down to 3 days.
        return ret;
    }

    @Override
    protected void initViews() {
        // 请假起止时间
        tvEndTimes = (TextView) findViewById(R.id.tvEndTimes);
        tvStartTimes = (TextView) findViewById(R.id.tvStartTimes);
        layStartTimes = (LinearLayout) findViewById(R.id.layStartTimes);
        layEndTimes = (LinearLayout) findViewById(R.id.layEndTimes);

        // Head
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(StringUtils.getText(this, R.string.babyleave));
        tvTitle.getPaint().setFakeBoldText(true);

        // 宝宝姓名
        name = (TextView) findViewById(R.id.name);

        // 开始日期
        beginDate = (TextView) findViewById(R.id.beginDate);

        // 结束日期
        endDate = (TextView) findViewById(R.id.endDate);

        // 请假天数
        leaveDays = (EditText) findViewById(R.id.leaveDays);

        // 请假原因
        reason = (EditText) findViewById(R.id.reason);

        // 请假
        leaveBtn = (Button) findViewById(R.id.leaveBtn);

        // 开始日期
        layStartDate = (LinearLayout) findViewById(R.id.layStartDate);

        // 结束日期
        layEndDate = (LinearLayout) findViewById(R.id.layEndDate);

        // child id
        Intent intent = getIntent();
        // child_id and position are kept for the request and for the result; only the name is
        // shown.
        String childName = intent.getStringExtra("child_name");
        currentChild = intent.getStringExtra("child_id");
        position = intent.getIntExtra("position", -1);
        name.setText(childName);

        // 当前日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年M月dd日");
        // Today's date in display form only; the form Date.valueOf can parse is built separately
        // at the end of this method.
        String startDate = simpleDateFormat.format(System.currentTimeMillis());

        // 初始化界面
        beginDate.setText(startDate);
        endDate.setText(startDate);
        // 来园时间
        String arriveTime = "";
        int leaveTime = -1;
        try {
            // Only the first two characters, the hour, are used from each setting, so minutes
            // always show as 00. An exception in either read leaves leaveTime at -1, and one in
            // the first read also leaves arriveTime empty.
            arriveTime = baseApplication.getArriveTime().substring(0, 2);
            leaveTime = Integer.parseInt(baseApplication.getLeaveTime().substring(0, 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: an arrive setting starting with 08 shows AM 08:00, and an empty hour shows AM
        // 00:00. This label is always marked AM, whatever the hour.
        tvStartTimes.setText("AM " + (arriveTime.equals("") ? "00:00" : arriveTime + ":00"));
        // This converts to a 12-hour value for the PM label; an hour before noon is kept and
        // labelled AM. After a read failure it becomes -13,
        // which the leaveTime + 12 == -1 test below detects.
        leaveTime -= 12;
        String leave;
        String leaveMarker = "PM ";
        // Worked cases: hour 17 becomes 5 and stays PM, giving PM 05:00; hour 11 becomes -1, is
        // restored to 11 and marked AM. The -13 from a failed read fails the second test and keeps
        // the PM marker.
        if (leaveTime < 0 && leaveTime + 12 >= 0) {
            leaveTime += 12;
            leaveMarker = "AM ";
        }
        // Pads to two digits because the submit handler reads the hour from the fixed character
        // positions 3 to 5.
        if (leaveTime < 10) {
            leave = "0" + leaveTime;
        } else {
            leave = leaveTime + "";
        }
        // 离园时间读取失败时显示00:00
        tvEndTimes.setText(leaveMarker + (leaveTime + 12 == -1 ? "00:00" : leave + ":00"));

        // 请假天数
        leaveDays.setText("1");

        // Today again, as year-month-day with a one-based month and no zero padding, for
        // Date.valueOf; the end starts equal to the begin, which matches the default count of 1.
        beginDateStr = Calendar.getInstance().get(Calendar.YEAR) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        endDateStr = beginDateStr;
    }

    @Override
    protected void initEvents() {
        // Picking a begin date also resets the end date to the same day, so the range always
        // starts as a single day.
        layStartDate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                datepicker = new DateWindow(ChildLeaveActivity.this,
                        new IPickDate() {

                            // 代表是否已经选择过了
                            boolean mFired = false;

                            @Override
                            public void onPickDate(int year, int month, int day) {
                                // The flag belongs to this listener only, and each tap creates a
                                // fresh one, so it just suppresses repeated callbacks from the
                                // same window.
                                if (mFired == false) {
                                    // Only the day is zero-padded in the labels and the month is
                                    // shown as given, matching the M月dd日 pattern used for today's
                                    // label in initViews.
                                    if (day < 10) {
                                        beginDate.setText(year + "年" + month + "月" + "0"
                                                + day + "日");
                                        endDate.setText(year + "年" + month + "月" + "0"
                                                + day + "日");
                                    } else {
                                        beginDate.setText(year + "年" + month + "月" + day
                                                + "日");
                                        endDate.setText(year + "年" + month + "月" + day + "日");
                                    }
                                    // These strings feed Date.valueOf, which reads the month as
                                    // one-based, the same month number that is shown in the
                                    // labels.
                                    beginDateStr = year + "-" + month + "-" + day;
                                    endDateStr = year + "-" + month + "-" + day;
                                    // 设置为true，使之只处理一次
                                    mFired = true;
                                    // Begin and end are equal at this point, so countLeaveDays
                                    // yields 1 and the count is reset.
                                    long diff = countLeaveDays();
                                    if (diff > 0) {
                                        leaveDays.setText(diff + "");
                                    } else {
                                        leaveDays.setText("");

                                    }
                                }
                            }

                            @Override
                            public void onCancelPickDate() {

                            }

                        });
                datepicker.showAtLocation((View) findViewById(R.id.leave),
                        Gravity.CENTER, 0, 0);
            }
        });

        layEndDate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                datepicker = new DateWindow(ChildLeaveActivity.this,
                        new IPickDate() {

                            // 代表是否已经选择过了
                            boolean mFired = false;

                            @Override
                            public void onPickDate(int year, int month, int day) {
                                if (mFired == false) {
                                    if (day < 10) {

                                        endDate.setText(year + "年" + month + "月" + "0"
                                                + day + "日");
                                    } else {
                                        endDate.setText(year + "年" + month + "月" + day + "日");
                                    }

                                    endDateStr = year + "-" + month + "-" + day;
                                    // 设置为true，使之只处理一次
                                    mFired = true;
                                    // Only the end date changes here. If it falls before the begin
                                    // date, countLeaveDays gives 0 or less and the day count keeps
                                    // its earlier value.
                                    long diff = countLeaveDays();
                                    if (diff > 0) {
                                        leaveDays.setText(diff + "");
                                    }
                                }
                            }

                            @Override
                            public void onCancelPickDate() {

                            }

                        });
                datepicker.showAtLocation((View) findViewById(R.id.leave),
                        Gravity.CENTER, 0, 0);
            }

        });

        // Validation runs field by field in order and stops at the first failure, showing that
        // field's message; checkData is called a second time to get the text.
        leaveBtn.setOnClickListener(new OnClickListener() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                // 表单校验
                if (!checkData(1).equals("")) {// 宝宝姓名
                    CommonTools.showLongToast(ChildLeaveActivity.this,
                            checkData(1));
                    return;
                }
                if (!checkData(2).equals("")) {// 开始日期
                    CommonTools.showLongToast(ChildLeaveActivity.this,
                            checkData(2));
                    return;
                }
                if (!checkData(3).equals("")) {// 结束日期
                    CommonTools.showLongToast(ChildLeaveActivity.this,
                            checkData(3));
                    return;
                }
                if (!checkData(4).equals("")) {// 请假天数
                    CommonTools.showLongToast(ChildLeaveActivity.this,
                            checkData(4));
                    return;
                }
                if (!checkData(5).equals("")) {// 请假理由
                    CommonTools.showLongToast(ChildLeaveActivity.this,
                            checkData(5));
                    return;
                }
                // Server date form with a two-digit month and day, unlike the unpadded strings
                // held in beginDateStr and endDateStr.
                SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
                final Map<String, Object> params = new HashMap<String, Object>();
                //家长孩子ID
                params.put("child_id", currentChild);

                //请假起止时间
                String start = "";
                // Reads the time label by fixed positions: characters 0-2 are the AM or PM marker,
                // 3-5 the hour and 6-8 the minutes. PM 05:00 becomes 17:00, and an AM label is
                // copied as is, such as 08:00. Labels set through mHandler must keep this layout,
                // or substring throws on shorter text.
                if (tvStartTimes.getText().toString().substring(0, 2).equals("PM")) {
                    int gg = Integer.parseInt(tvStartTimes.getText().toString().substring(3, 5)) + 12;
                    start = gg + ":" + tvStartTimes.getText().toString().substring(6, 8);
                } else {
                    start = tvStartTimes.getText().toString().substring(3, 8);
                }
                String end = "";
                if (tvEndTimes.getText().toString().substring(0, 2).equals("PM")) {
                    int gg = Integer.parseInt(tvEndTimes.getText().toString().substring(3, 5)) + 12;
                    end = gg + ":" + tvEndTimes.getText().toString().substring(6, 8);
                } else {
                    end = tvEndTimes.getText().toString().substring(3, 8);
                }
                //开始时间
                params.put("bgdate",
                        simple.format(Date.valueOf(beginDateStr)).toString() + " " + start + ":00");
                //结束时间
                params.put("enddate",
                        simple.format(Date.valueOf(endDateStr)).toString() + " " + end + ":00");
                //判断时间大小
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Both moments are rebuilt from the same strings sent as bgdate and enddate and
                // then compared. Equal moments are rejected too, so a one-day leave needs an end
                // time later than its start time.
                java.util.Date start1 = null;
                try {
                    start1 = format.parse(simple.format(Date.valueOf(beginDateStr)).toString() + " " + start + ":00");
                    java.util.Date end1 = format.parse(simple.format(Date.valueOf(endDateStr)).toString() + " " + end + ":00");
                    if (start1.getTime() >= end1.getTime()) {
                        CommonTools.showShortToast(ChildLeaveActivity.this, R.string.leavetimemustnotexceedtheendtime);
                        return;
                    }
                } catch (ParseException e) {
                    // A parse failure stops the submit and shows the generic failure message.
                    e.printStackTrace();
                    CommonTools.showShortToast(ChildLeaveActivity.this, R.string.sorryleavefailed);
                    return;
                }

                //请假天数
                params.put("daynum", leaveDays.getText().toString());
                //请假理由
                params.put("cause", reason.getText().toString());

                // 开启异步请求
                putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Map<String, Object>... params) {
                        // Runs off the UI thread and reads only params[0]; any exception while
                        // building or sending the request becomes false instead of reaching the
                        // UI.
                        try {
                            if (params == null || params.length == 0)
                                return false;

                            BindItem request = new BindItem();
                            request.put("child_id", params[0].get("child_id"));
                            request.put("bgdate", params[0].get("bgdate"));
                            request.put("enddate", params[0].get("enddate"));
                            request.put("daynum", params[0].get("daynum"));
                            request.put("cause", params[0].get("cause"));

                            // Sends the five fields to the childleave service; success means only
                            // that this call did not throw.
                            Webservice.SaveData("childleave", request);
                        } catch (Exception e) {
                            return false;
                        }
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean childLeaveResult) {
                        // Closes the dialog opened in onPreExecute on both outcomes.
                        dismissLoadingDialog();
                        super.onPostExecute(childLeaveResult);

                        if (childLeaveResult) {
                            CommonTools.showShortToast(ChildLeaveActivity.this, R.string.leaveapplicationhasbeensubmitted);

                            // Clears the form before finishing; with the dates empty,
                            // countLeaveDays would return -1 if called again.
                            name.setText("");
                            beginDate.setText("");
                            endDate.setText("");
                            leaveDays.setText("");
                            reason.setText("");

                            // 返回结果
                            Intent i = getIntent();
                            // Returns the launching Intent with the position extra written back,
                            // which is -1 when the caller gave none.
                            i.putExtra("position", position);
                            setResult(RESULT_OK, i);
                            finish();
                        } else {
                            // On failure the form stays filled and the activity stays open, so the
                            // user can submit again.
                            CommonTools.showShortToast(ChildLeaveActivity.this, R.string.sorryleavefailed);
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        // Shown before the background save starts and dismissed in onPostExecute.
                        showLoadingDialog(null);
                        super.onPreExecute();
                    }
                }, params);
            }
        });

        layStartTimes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes code 1 for the start row; the end row passes code 2, and mHandler uses
                // these codes to pick which label to update.
                new MessageDialog().infoDialog(ChildLeaveActivity.this, mHandler, 1);
            }
        });
        layEndTimes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new MessageDialog().infoDialog(ChildLeaveActivity.this, mHandler, 2);
            }
        });
    }

    /**
     * Receives the chosen times from the dialogs: arg1 1 sets the start label and 2 the end label.
     * obj must be a String in the AM HH:MM layout that the submit handler parses.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                tvStartTimes.setText((String) msg.obj);
            }
            if (msg.arg1 == 2) {
                tvEndTimes.setText((String) msg.obj);
            }
        }
    };
}
