/*
 * Drives a leave-request form: employee name, start and end dates and clock times, a computed
 * leave-day count, a reason and a leave type. At startup two background tasks fetch the leave-type
 * list and the employee record, and hand them to mHandler as arg1 3 and 4. Time picks come back
 * through the same handler as arg1 1 and 2. Every date or time change reruns countLeaveDays, which
 * rounds partial days to halves around 13:00 through getLeaveCountWithDay. On submit the checks
 * run in order; if all pass, an EmployeeLeaveRecord is saved in a background task and the screen
 * closes on success. beginDateStr/endDateStr ("Y-M-D") and startTime/endTime ("HH:mm:ss") are
 * shared state that must keep those shapes, because they are joined and parsed together. initViews
 * must run before any count, since it sets these defaults and the 13:00 boundary.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 请假界面
 */
@SuppressLint({"UseSparseArrays", "SimpleDateFormat"})
public class LeaveActivity extends BaseActivity {
    private static final String TAG = "LeaveActivity";

    private EditText reason;// 请假原因
    private Button leaveBtn;// 提交按钮
    private TextView name, beginDate, endDate, leaveType, tvTitle,
            tvStartTimes, tvEndTimes;
    private LinearLayout layEndDate, layStartDate, layStartTimes, layEndTimes;// 开始结束日期布局
    // Dates as "Y-M-D" built by plain concatenation, so month and day are not zero-padded (month
    // 3, day 5 gives "…-3-5"); countLeaveDays and the submit handler both parse them.
    private String beginDateStr, endDateStr;
    // 24-hour "HH:mm:ss" strings joined after the date strings and parsed by dateFormat in
    // countLeaveDays; the submit handler does not read these fields and works from the time labels
    // instead.
    private String startTime, endTime;
    // 日期选择器
    private DateWindow datepicker;
    // Holds the computed count as float text such as "1.5"; it is an EditText, so the user may
    // overwrite it, and its text is sent unchanged as daynum.
    private EditText leaveDays;
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    // Used by format-then-parse to keep only the clock time: the resulting Date lies on the epoch
    // day, so two such values compare by time of day alone.
    private SimpleDateFormat dateFormat02 = new SimpleDateFormat("HH:mm:ss");
    // Maps a popup-menu position to the smp_id of the leave-type row at that index in menuList;
    // filled by handler case 3.
    private HashMap<Integer, String> menuMap = new HashMap();
    // Replaced by the employee record from getUserInfos; read by the field names "emp_name",
    // "dept_id" and "emp_post".
    private HashMap<Integer, String> userMap = new HashMap();
    // smp_id of the chosen leave type; stays null until a popup item is picked.
    private String leaveTypeID;
    private List<Map<String, String>> menuList = new ArrayList<>();
    // The 13:00:00 half-day boundary, set on the epoch day in initViews so it compares directly
    // with dateFormat02-stripped times; before initViews it holds the creation instant.
    private Calendar criticalClCalendar = Calendar.getInstance();
    // Scratch calendars reused and overwritten on every getLeaveCountWithDay call.
    private Calendar tempEndCalendar = Calendar.getInstance();
    private Calendar tempStartCalendar = Calendar.getInstance();

    // Returns "" when field number type (1 name, 2 start date, 3 end date, 4 days, 5 reason)
    // passes, otherwise the message to show; an unknown type returns "".
    public String checkData(int type) {
        String valid = "";
        switch (type) {
            case 1:
                // The name must be non-empty and consist only of characters outside the listed
                // ASCII and full-width punctuation set.
                if (!StringUtils.isEmpty(this.name.getText().toString())) {
                    if (!this.name.getText().toString()
                            .matches("[^`~\\-\\_\\!\\\\@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]+"))
                        valid = "非法字符！";
                } else
                    valid = StringUtils.getText(this,
                            R.string.usernameisnotempty);
                break;
            case 2:
                if (StringUtils.isEmpty(this.beginDate.getText().toString()))
                    valid = StringUtils
                            .getText(this, R.string.startdatenotempty);
                break;
            case 3:
                if (StringUtils.isEmpty(this.endDate.getText().toString()))
                    valid = StringUtils.getText(this,
                            R.string.enddateisnotempty);
                break;
            case 4:
                String days = this.leaveDays.getText().toString();
                // Only an empty text or the exact text "0.0" is rejected here; "0.0" is the text
                // the recalculation writes when the count is not positive.
                if (StringUtils.isEmpty(days) || days.equals("0.0"))
                    valid = StringUtils.getText(this,
                            R.string.daysarenotallowedtoleave);
                break;
            case 5:
                if (StringUtils.isEmpty(this.reason.getText().toString()))
                    valid = StringUtils.getText(this,
                            R.string.leavereasonisnotempty);
                break;
        }

        return valid;
    }

    // Cancels with no result Intent and closes the screen.
    public void onBackBtn(View v) {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    public LeaveActivity() {
        // Passes the form layout resource to BaseActivity.
        super(R.layout.activity_leave);
    }

    // Dispatches on msg.arg1: 1 and 2 are picked start and end times, 3 is the leave-type list,
    // and 4 is the employee record.
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @SuppressLint("UseValueOf")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1:
                    String timestr = (String) msg.obj;
                    // msg.obj is a label such as "AM 08:30" or "PM 05:30". The AM part is kept,
                    // giving "08:30:00". For PM the parsed hour and 12 are both ints, so they are
                    // added before any string concatenation: "PM 05:30" gives 17 + ":30" + ":00" =
                    // "17:30:00".
                    if (timestr.substring(0, 2).equals("AM")) {
                        startTime = timestr.substring(3) + ":00";
                    } else {
                        startTime = Integer.parseInt(timestr.substring(3, 5))
                                + 12 + timestr.substring(5) + ":00";
                    }
                    tvStartTimes.setText(timestr);
                    // Any count that is zero or less is shown as "0.0", which checkData(4) refuses
                    // at submit.
                    float daycount01 = countLeaveDays();
                    if (daycount01 > 0)
                        leaveDays.setText(daycount01 + "");
                    else
                        leaveDays.setText("0.0");
                    break;
                case 2:
                    String timestr02 = (String) msg.obj;
                    // Same AM/PM conversion as case 1, applied to the end time.
                    if (timestr02.substring(0, 2).equals("AM")) {
                        endTime = timestr02.substring(3) + ":00";
                    } else {
                        endTime = Integer.parseInt(timestr02.substring(3, 5))
                                + 12 + timestr02.substring(5) + ":00";
                    }
                    tvEndTimes.setText(timestr02);
                    float daycount02 = countLeaveDays();
                    if (daycount02 > 0)
                        leaveDays.setText(daycount02 + "");
                    else
                        leaveDays.setText("0.0");
                    break;
                case 3:
                    // msg.obj is the list from getLeaveTypes; each row index i maps to that row's
                    // smp_id, matching the popup item ids assigned later in initEvents.
                    LeaveActivity.this.menuList = (List<Map<String, String>>) msg.obj;
                    for (int i = 0; i < LeaveActivity.this.menuList.size(); i++) {
                        LeaveActivity.this.menuMap.put(new Integer(i), LeaveActivity.this.menuList
                                .get(i).get("smp_id"));
                    }
                    break;
                case 4:
                    // msg.obj is the record from getUserInfos; it fills the name label and is read
                    // again at submit for dept_id and emp_post.
                    userMap = (HashMap<Integer, String>) msg.obj;
                    name.setText(userMap.get("emp_name"));
                    break;
            }
        }
    };

    // Adds half or one day to dayCaount for the span between the two calendars and returns the
    // sum; if end is not after begin, it shows a toast and returns the input unchanged. It is
    // called with full timestamps for a same-day leave, or with clock-only times for the last
    // partial day.
    private float getLeaveCountWithDay(Calendar beginCalendar,
                                       Calendar endCalendar, float dayCaount) {
        long leavetimemillis = 0;
        if (endCalendar.getTime().getTime() - beginCalendar.getTime().getTime() > 0) {// 时间差符合条件
            leavetimemillis = endCalendar.getTime().getTime()
                    - beginCalendar.getTime().getTime();
            try {
                // Strips both ends to clock time so they can be compared with the 13:00 boundary;
                // if parsing fails, the scratch calendars keep their previous values.
                tempEndCalendar.setTime(dateFormat02.parse(dateFormat02.format(endCalendar.getTime())));
                tempStartCalendar.setTime(dateFormat02.parse(dateFormat02.format(beginCalendar.getTime())));
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage());
            }
            // Ending at or before 13:00 counts as a morning half day (09:00–12:00 gives 0.5);
            // starting at or after 13:00 counts as an afternoon half.
            if (tempEndCalendar.compareTo(criticalClCalendar) <= 0) {// <=13:00:00
                dayCaount += 0.5;
            } else {
                // A span crossing 13:00 counts as a full day only if it is longer than 4 hours:
                // 09:00–17:00 (8h) adds 1, and 11:00–14:00 (3h) adds 0.5.
                if (tempStartCalendar.compareTo(criticalClCalendar) >= 0) {// >=13:00:00
                    dayCaount += 0.5;
                } else if (leavetimemillis / 1000 / 3600.0F - 4 > 0) {// 超过4小时算一天

                    dayCaount++;
                } else {
                    dayCaount += 0.5;
                }
            }
        } else {
            CommonTools.showShortToast(this, R.string.endtimecannotbelessthanstarttime);
        }
        return dayCaount;
    }

    // Works out the leave length from the two date labels plus startTime/endTime, returning 0 if
    // either label is empty or if end is before start. It counts the whole days between the
    // calendar dates and then corrects for the times of day.
    public float countLeaveDays() {
        float dayCount = 0;
        if (!StringUtils.isEmpty(this.beginDate.getText().toString())
                && !StringUtils.isEmpty(this.endDate.getText().toString())) {
            Calendar beginCalendar = Calendar.getInstance();
            try {
                // A parse failure is only logged, so that end keeps the current instant.
                beginCalendar.setTime(dateFormat.parse(beginDateStr + " "
                        + startTime));
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage());
            }
            Calendar endCalendar = Calendar.getInstance();
            try {
                endCalendar.setTime(dateFormat
                        .parse(endDateStr + " " + endTime));
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage());
            }
            if (endCalendar.compareTo(beginCalendar) < 0) {
                CommonTools.showShortToast(this, R.string.endtimecannotbelessthanstarttime);
                return 0;
            }
            // The calendar-day gap is taken from day-of-year values. Each year boundary crossed
            // adds the length of the year being left to endday: from day 365 of a 365-day year to
            // day 2 of the next, endday becomes 367, giving a gap of 2.
            int beginday = beginCalendar.get(Calendar.DAY_OF_YEAR);
            int endday = endCalendar.get(Calendar.DAY_OF_YEAR);
            Calendar yearCalendar = (Calendar) beginCalendar.clone();
            while (yearCalendar.get(Calendar.YEAR) < endCalendar.get(Calendar.YEAR)) {
                endday += yearCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
                yearCalendar.add(Calendar.YEAR, 1);
            }

            // A gap of zero means both ends fall on the same day, which goes straight to
            // getLeaveCountWithDay with the full timestamps.
            if (endday - beginday > 0) {
                dayCount = endday - beginday;
                Calendar calendar01 = Calendar.getInstance();
                Calendar calendar02 = Calendar.getInstance();
                try {
                    // Clock-only copies of both ends, on the epoch day, used to compare the times
                    // of day regardless of date.
                    calendar01.setTime(dateFormat02.parse(dateFormat02.format(beginCalendar.getTime())));
                    calendar02.setTime(dateFormat02.parse(dateFormat02.format(endCalendar.getTime())));
                } catch (ParseException e) {
                    Log.e(TAG, e.getMessage());
                }
                long temptime02 = calendar02.getTime().getTime() - calendar01.getTime().getTime();
                if (temptime02 > 0) {
                    // Hours after 08:00 with the minutes as a fraction; the 8 cancels out in the
                    // subtraction below, so this checks that the end time of day is later than the
                    // start by hour and minute, ignoring seconds.
                    float temptime01 = endCalendar.get(Calendar.HOUR_OF_DAY) - 8 + (float) endCalendar.get(Calendar.MINUTE) / 60;
                    float temptime00 = beginCalendar.get(Calendar.HOUR_OF_DAY) - 8 + (float) beginCalendar.get(Calendar.MINUTE) / 60;
                    if (temptime01 - temptime00 > 0) {
                        // End time later than start time: the full-day gap stands, and the final
                        // stretch adds 0.5 or 1. Day 10 09:00 to day 12 17:00 gives 2 + 1 = 3.0.
                        dayCount = getLeaveCountWithDay(calendar01, calendar02,
                                dayCount);
                    }
                } else {
                    // End time of day not after start: one day of the gap is dropped, and then 8
                    // minus the truncated hour difference decides between adding a full day and a
                    // half. Day 10 17:00 to day 12 09:00: 2 − 1 = 1, difference 8h, 8 − 8 = 0, so
                    // the result is 1.5. The same clock time at both ends (difference 0) gives
                    // back the full 2.
                    dayCount--;
                    try {
                        calendar01.setTime(dateFormat02.parse(dateFormat02.format(beginCalendar.getTime())));
                        calendar02.setTime(dateFormat02.parse(dateFormat02.format(endCalendar.getTime())));
                        long temptime00 = calendar01.getTime().getTime() - calendar02.getTime().getTime();
                        // temptime00 / 1000 / 3600 is long division, so a 3.5-hour difference
                        // counts as 3 and still gives a full day.
                        if (8 - temptime00 / 1000 / 3600 > 4) {
                            dayCount++;
                        } else {
                            dayCount += 0.5;
                        }
                    } catch (ParseException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            } else {
                dayCount = getLeaveCountWithDay(beginCalendar, endCalendar,
                        dayCount);
            }
        }

        return dayCount;
    }

    // Binds the views, fills today's date and the default working hours, starts the two lookups,
    // and sets the 13:00 boundary used by the day counting.
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void initViews() {
        tvEndTimes = (TextView) findViewById(R.id.tvEndTimes);
        tvStartTimes = (TextView) findViewById(R.id.tvStartTimes);
        layStartTimes = (LinearLayout) findViewById(R.id.layStartTimes);
        layEndTimes = (LinearLayout) findViewById(R.id.layEndTimes);
        // 标题
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.leavemanagement);
        tvTitle.getPaint().setFakeBoldText(true);

        name = (TextView) findViewById(R.id.name);
        beginDate = (TextView) findViewById(R.id.beginDate);
        endDate = (TextView) findViewById(R.id.endDate);
        leaveDays = (EditText) findViewById(R.id.leaveDays);
        reason = (EditText) findViewById(R.id.reason);
        leaveBtn = (Button) findViewById(R.id.leaveBtn);
        leaveType = (TextView) findViewById(R.id.leave_state);
        // Initial count shown before any recalculation.
        leaveDays.setText("1.0");

        layStartDate = (LinearLayout) findViewById(R.id.layStartDate);
        layEndDate = (LinearLayout) findViewById(R.id.layEndDate);
        // Label form "Y年M月D日" for today, with no zero padding; the date pickers pad only the day.
        String dateStr = Calendar.getInstance().get(Calendar.YEAR)
                + "年"
                + (Calendar.getInstance().get(Calendar.MONTH) + 1)
                + "月"
                + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "日";
        beginDate.setText(dateStr);
        endDate.setText(dateStr);

        String hour = "";
        int houtetemp;
        try {
            // The first two characters of the arrive and leave times are taken as hours; any
            // failure leaves the arrive hour as it stands and sets the leave hour to −1.
            hour = baseApplication.getArriveTime().substring(0, 2);
            houtetemp = Integer.parseInt(baseApplication.getLeaveTime().substring(0, 2));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            houtetemp = -1;
        }
        // With no arrive hour the start falls back to "00:00". The start label is always marked
        // AM, and startTime becomes e.g. "08:00:00".
        if (hour.equals("")) {
            hour = "00:00";
        } else {
            hour = hour + ":00";
        }
        tvStartTimes.setText("AM " + hour);
        startTime = hour + ":00";
        // The leave hour is turned into a 12-hour PM value, e.g. 17 gives 5, shown as "PM 05:00";
        // an hour before noon is kept and labelled AM.
        houtetemp = houtetemp - 12;
        String leaveMarker = "PM ";
        if (houtetemp < 0 && houtetemp + 12 >= 0) {
            houtetemp += 12;
            leaveMarker = "AM ";
        }
        String hours = houtetemp < 10 ? "0" + houtetemp : "" + houtetemp;
        // −13 is the failure value −1 after subtracting 12, shown as "00:00" with the PM marker.
        if (houtetemp == -1 - 12) {
            hours = "00:00";
        } else {
            hours = hours + ":00";
        }
        // Strips a minus sign from the hour text.
        hours = hours.replace("-", "");
        // endTime is rebuilt in 24-hour form. A PM hour with a leading zero adds 12 to its second
        // digit: leave hour 17 → "05:00" → 5 + 12 → "17:00:00", and leave hour 22 → "10:00" →
        // "22:00:00". The failure case "00:00" PM becomes "12:00:00".
        if (leaveMarker.equals("AM ")) {
            endTime = hours + ":00";
        } else if (Integer.parseInt(hours.substring(0, 1)) == 0) {
            endTime = Integer.parseInt(hours.substring(1, 2)) + 12
                    + hours.substring(2) + ":00";
        } else {
            endTime = Integer.parseInt(hours.substring(0, 2)) + 12
                    + hours.substring(2) + ":00";
        }
        tvEndTimes.setText(leaveMarker + hours);

        // Today as unpadded "Y-M-D", matching what the date pickers write.
        beginDateStr = Calendar.getInstance().get(Calendar.YEAR)
                + "-"
                + (Calendar.getInstance().get(Calendar.MONTH) + 1)
                + "-"
                + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        endDateStr = beginDateStr;
        // Both lookups run in the background; their results arrive later through mHandler cases 3
        // and 4.
        getLeaveTypes();
        getUserInfos();
        try {
            // Parsed with dateFormat02 so the boundary sits on the same epoch day as the
            // clock-only times it is compared with.
            criticalClCalendar.setTime(dateFormat02.parse("13:00:00"));
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    // Wires the date pickers, time dialogs, leave-type popup and submit button; every date or time
    // change recomputes and redisplays the day count.
    @Override
    protected void initEvents() {
        layStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datepicker = new DateWindow(LeaveActivity.this,
                        new IPickDate() {
                            // mFired makes this picker's callback act only on its first date; each
                            // tap creates a new DateWindow with a fresh flag.
                            boolean mFired = false;

                            @Override
                            public void onPickDate(int y, int m, int d) {
                                if (!mFired) {
                                    // The label pads the day to two digits but not the month,
                                    // while beginDateStr stays unpadded for parsing.
                                    if (d < 10) {
                                        beginDate.setText(y + "年" + m + "月0"
                                                + d + "日");
                                    } else {
                                        beginDate.setText(y + "年" + m + "月"
                                                + d + "日");
                                    }
                                    beginDateStr = y + "-" + m + "-" + d;
                                    mFired = true;
                                    // Recomputed right away so the count follows the new start
                                    // date.
                                    float daycount = countLeaveDays();
                                    if (daycount > 0)
                                        leaveDays.setText(daycount + "");
                                    else
                                        leaveDays.setText("0.0");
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
        layEndDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the start-date picker for the end label and endDateStr.
                datepicker = new DateWindow(LeaveActivity.this,
                        new IPickDate() {
                            boolean mFired = false;

                            @Override
                            public void onPickDate(int y, int m, int d) {
                                if (!mFired) {
                                    if (d < 10) {
                                        endDate.setText(y + "年" + m + "月0" + d
                                                + "日");
                                    } else {
                                        endDate.setText(y + "年" + m + "月" + d
                                                + "日");
                                    }
                                    endDateStr = y + "-" + m + "-" + d;
                                    mFired = true;
                                    float daycount = countLeaveDays();
                                    if (daycount > 0)
                                        leaveDays.setText(daycount + "");
                                    else
                                        leaveDays.setText("0.0");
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
        leaveBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                // The first failing check, in order (name, start, end, days, reason), shows its
                // message; checkData is run a second time only to get the text.
                if (!checkData(1).equals("")) {
                    CommonTools.showLongToast(LeaveActivity.this, checkData(1));
                } else if (!checkData(2).equals("")) {
                    CommonTools.showLongToast(LeaveActivity.this, checkData(2));
                } else if (!checkData(3).equals("")) {
                    CommonTools.showLongToast(LeaveActivity.this, checkData(3));
                } else if (!checkData(4).equals("")) {
                    CommonTools.showLongToast(LeaveActivity.this, checkData(4));
                } else if (!checkData(5).equals("")) {
                    CommonTools.showLongToast(LeaveActivity.this, checkData(5));
                } else if (leaveType.getText().equals("")) {
                    CommonTools.showShortToast(LeaveActivity.this, R.string.Leavetypecannotbeempty);
                } else {
                    String startTime = "";
                    String endTime = "";
                    SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                    final Map<String, Object> attributes = new HashMap<>();
                    attributes.put("emp_id", baseApplication.getUserId_2());
                    attributes.put("creator", baseApplication.getUserId_2());
                    attributes.put("dept_id", userMap.get("dept_id"));
                    attributes.put("emp_post", userMap.get("emp_post"));
                    // These locals shadow the startTime/endTime fields and are rebuilt from the
                    // labels. "PM 05:30" becomes hour 17 plus ":30" → "17:30"; an AM label keeps
                    // characters 3–8, e.g. "08:30".
                    if (tvStartTimes.getText().toString().substring(0, 2)
                            .equals("PM")) {
                        int startTimeInt = Integer.parseInt(tvStartTimes.getText().toString().substring(3, 5)) + 12;
                        startTime = startTimeInt + ":" + tvStartTimes.getText().toString().substring(6, 8);
                    } else {
                        startTime = tvStartTimes.getText().toString().substring(3, 8);
                    }
                    if (tvEndTimes.getText().toString().substring(0, 2)
                            .equals("PM")) {
                        int endTimeInt = Integer.parseInt(tvEndTimes.getText().toString().substring(3, 5)) + 12;
                        endTime = endTimeInt + ":" + tvEndTimes.getText().toString().substring(6, 8);
                    } else {
                        endTime = tvEndTimes.getText().toString().substring(3, 8);
                    }
                    // java.sql.Date.valueOf reads the unpadded "Y-M-D" string, and the yyyy-MM-dd
                    // format pads it again, so the stored value looks like "…-03-05 17:30:00".
                    attributes.put("bgdate", dateFormat1.format(Date.valueOf(beginDateStr)).toString() + " " + startTime + ":00");
                    attributes.put("enddate", dateFormat1.format(Date.valueOf(endDateStr)).toString() + " " + endTime + ":00");
                    SimpleDateFormat sDateFormat=new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        // Start and end are parsed back to reject a request whose start is not
                        // strictly before its end; a parse failure aborts with the generic failure
                        // toast.
                        java.util.Date startDate= sDateFormat.parse(dateFormat1.format(Date.valueOf(beginDateStr)).toString() + " " + startTime + ":00");
                        java.util.Date endDate=sDateFormat.parse(dateFormat1.format(Date.valueOf(endDateStr)).toString() + " " + endTime + ":00");
                        if (startDate.getTime() >= endDate.getTime()) {
                            CommonTools.showShortToast(LeaveActivity.this, R.string.leavetimemustnotexceedtheendtime);
                            return;
                        }
                    } catch (ParseException e) {
                        Log.e(TAG, e.getMessage());
                        CommonTools.showShortToast(LeaveActivity.this, R.string.sorryleavefailed);
                        return ;
                    }
                    attributes.put("billdate", sDateFormat.format(new java.util.Date()));
                    // daynum is sent as displayed, including any value the user typed.
                    attributes.put("daynum", leaveDays.getText().toString());
                    attributes.put("cause", reason.getText().toString());
                    attributes.put("leavetype", leaveTypeID);

                    // doInBackground takes the attribute map as params[0] and copies it into a
                    // BindItem, renaming emp_post to post_id.
                    putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Map<String, Object>... params) {
                            try {
                                Map<String, Object> map = null;
                                if (params == null || params.length == 0) return false;
                                map = params[0];


                                BindItem bitem = new BindItem();
                                // A new random UUID is created for each submission as the bill id.
                                bitem.put("billid", UUID.randomUUID().toString());
                                bitem.put("emp_id", map.get("emp_id"));
                                bitem.put("creator", map.get("creator"));
                                bitem.put("dept_id", map.get("dept_id"));
                                bitem.put("post_id", map.get("emp_post"));
                                bitem.put("bgdate", map.get("bgdate"));
                                bitem.put("enddate", map.get("enddate"));
                                bitem.put("billdate", map.get("billdate"));
                                bitem.put("daynum", map.get("daynum"));
                                bitem.put("cause", map.get("cause"));
                                bitem.put("leavetype", map.get("leavetype"));
                                // The item is marked New before the save, and then stored as an
                                // EmployeeLeaveRecord through Webservice.SaveData.
                                bitem.setStatus(StatusType.New);

                                Webservice.SaveData("EmployeeLeaveRecord", "0", bitem);

                            } catch (Exception e) {
                                // Any exception from building or saving becomes a plain false
                                // result, which onPostExecute shows as a failure toast.
                                return false;
                            }

                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            // Closes the loading dialog opened in onPreExecute, whatever the
                            // outcome.
                            dismissLoadingDialog();

                            super.onPostExecute(result);

                            // On success the fields are cleared and the screen finishes; on
                            // failure the input stays for a retry.
                            if (result) {
                                CommonTools.showShortToast(LeaveActivity.this, R.string.leaveapplicationhasbeensubmitted);
                                name.setText("");
                                beginDate.setText("");
                                endDate.setText("");
                                leaveDays.setText("");
                                reason.setText("");
                                leaveType.setText("");
                                finish();
                            } else {
                                CommonTools.showShortToast(LeaveActivity.this, R.string.Leavefailed);
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            showLoadingDialog(null);

                            super.onPreExecute();
                        }
                    }, attributes);
                }
            }
        });
        layStartTimes.setOnClickListener(new View.OnClickListener() {//开始时间
            @Override
            public void onClick(View v) {
                // Start-time dialog; its choice is handled by mHandler case 1, while the end-time
                // dialog below uses case 2.
                MessageDialog messageDialog = new MessageDialog();
                messageDialog.infoDialog(LeaveActivity.this, mHandler, 1);
            }
        });
        layEndTimes.setOnClickListener(new View.OnClickListener() {//结束时间
            @Override
            public void onClick(View v) {
                MessageDialog messageDialog = new MessageDialog();
                messageDialog.infoDialog(LeaveActivity.this, mHandler, 2);
            }
        });
        leaveType.setOnClickListener(new View.OnClickListener() {//请假类型
            @Override
            public void onClick(View v) {
                // An empty menuList means the leave-type lookup has not returned rows, so no popup
                // is offered.
                if (menuList.size() <= 0) {
                    CommonTools.showShortToast(LeaveActivity.this, R.string.pleasecheckwhethertheleavetypeispreset);
                    return;
                } else {
                    PopupMenu popupMenu = new PopupMenu(LeaveActivity.this, v);
                    popupMenu
                            .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @SuppressLint("UseValueOf")
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    String title = item.getTitle().toString();
                                    Integer order = new Integer(item.getItemId());
                                    // The item id equals the row index, so menuMap resolves it to
                                    // that row's smp_id.
                                    leaveTypeID = menuMap.get(order);
                                    leaveType.setText(title);
                                    return true;
                                }
                            });
                    Menu menu = popupMenu.getMenu();
                    for (int i = 0; i < LeaveActivity.this.menuList.size(); i++) {
                        // Each item uses its list index as both id and order, with smp_name as the
                        // visible title.
                        menu.add(Menu.NONE, i, i,
                                LeaveActivity.this.menuList.get(i)
                                        .get("smp_name")).setCheckable(true);
                    }
                    popupMenu.show();

                }
            }
        });
    }

    // Fetches the leave-type rows (smp_id, smp_name) in the background and passes a non-empty
    // result to mHandler case 3; on failure or an empty result nothing is sent and menuList stays
    // empty.
    private void getLeaveTypes() {
        final Map<String, Object> attributes = new HashMap<>();
        attributes.put("tag", "qjlx");
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            BindList getlist;

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    String smp_tag = "";
                    Map<String, Object> map = null;
                    if (params == null || params.length == 0) return false;
                    map = params[0];
                    smp_tag = map.get("tag").toString();
                    SqlConds cond = new SqlConds();
                    cond.add("smp_tag", smp_tag);
                    // Selects SimpleCharacterSet rows whose smp_tag equals the tag placed in the
                    // attribute map.
                    getlist = Webservice.RetrieveBindList("SimpleCharacterSet", "smp_id,smp_name", cond);

                } catch (Exception e) {
                    return false;
                }

                return true;

            }

            @Override
            protected void onPostExecute(Boolean result) {

                super.onPostExecute(result);
                // Runs on the UI thread after the query; the list is handed on through mHandler
                // rather than assigned here.
                if (getlist != null && getlist.size() > 0) {
                    Message message = new Message();
                    message.obj = getlist;
                    message.arg1 = 3;
                    mHandler.sendMessage(message);
                }

            }

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
            }
        }, attributes);
    }

    // Loads the current employee's post, department and name in the background and passes the
    // record to mHandler case 4 when one comes back.
    private void getUserInfos() {
        final Map<String, Object> attributes = new HashMap<>();
        attributes.put("emp_id", baseApplication.getUserId_2());
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            BindItem getItem;

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    String userId = "";
                    Map<String, Object> map = null;
                    if (params == null || params.length == 0) return false;
                    map = params[0];
                    userId = map.get("emp_id").toString();
                    SqlConds cond = new SqlConds();
                    cond.add("emp_id", userId);
                    // Looks up the Employee row matching the logged-in user id put in the
                    // attribute map.
                    getItem = Webservice.RetrieveBindItem("Employee", "emp_post,dept_id,emp_name", cond);
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // A failed lookup leaves getItem null, so no message is sent and the name label
                // stays unfilled, which checkData(1) then rejects at submit.
                if (getItem != null) {
                    Message message = new Message();
                    message.obj = getItem;
                    message.arg1 = 4;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }, attributes);
    }
}
