/*
 * Collects a leave request for the child passed as the "child" extra: a start day and an end day
 * from two DatePickerDialogs, a reason returned by SaveLevalActivity, and a day count shown in
 * money_day. Each accepted date updates begintime or lasttime and recomputes the inclusive day
 * count with getGapCount. The save button sends these fields through Webservice.SaveData on a
 * background thread and reports back to handle with what 1 (success, screen closes) or 2
 * (failure). Views, date listeners and the handler are all set up in initViews.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.ChildInfo;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 请假
 */
public class ChoseLeval extends BaseActivity implements View.OnClickListener {
    private ChildInfo child;
    private TextView babyname;
    private TextView liyou, money_day, begin_date, last_date;
    private Date date;
    /**
     * Today's date part only, yyyy-MM-dd; it is the lower bound for both pickers.
     */
    private String time;
    private SimpleDateFormat sm;
    private Button btnsave;
    private TextView tvTitle;
    private RelativeLayout levalliyou;
    private RelativeLayout chose_begin_date, chose_last_date;
    /**
     * Start as "yyyy-MM-dd HH:mm:ss"; the time part is the clock time when the start was set.
     */
    private String begintime;
    /**
     * End as a date followed by " 23:59:59", so the end covers the whole last day.
     */
    private String lasttime;
    /**
     * Time-only pattern used to append the current clock time to a picked start day.
     */
    private SimpleDateFormat sm1;
    private Handler handle;

    public ChoseLeval() {
        super(R.layout.activity_student_leave);

    }

    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void initViews() {
        child = (ChildInfo) getIntent().getSerializableExtra("child");
        babyname = (TextView) findViewById(R.id.babyname);
        // Throws if the activity was started without a "child" extra, since child is read at once.
        babyname.setText(child.getChild_name());
        money_day = (TextView) findViewById(R.id.money_day);
        liyou = (TextView) findViewById(R.id.liyou);
        begin_date = (TextView) findViewById(R.id.begindate);
        last_date = (TextView) findViewById(R.id.lastdate);
        btnsave = (Button) findViewById(R.id.btnOk);
        btnsave.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(StringUtils.getText(this, R.string.babyleave));
        chose_begin_date = (RelativeLayout) findViewById(R.id.chose_begin_date);
        levalliyou = (RelativeLayout) findViewById(R.id.levalliyou);
        levalliyou.setOnClickListener(this);
        sm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = new Date(System.currentTimeMillis());
        // Splitting the full timestamp on its space keeps only the date part.
        time = sm.format(date).split(" ")[0];
        begin_date.setText(time);
        last_date.setText(time);
        begintime = sm.format(date);
        lasttime = sm.format(date);
        // Initially the start is now and the end is today's last second, a one-day leave.
        lasttime = lasttime.split(" ")[0] + " 23:59:59";

        sm1 = new SimpleDateFormat("HH:mm:ss");
        // Created in initViews on the main thread, so messages are handled there: what == 1 when
        // the leave is saved, 2 when saving fails.
        handle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    dismissLoadingDialog();
                    CommonTools.showShortToast(ChoseLeval.this, R.string.leavesuccess);
                    finish();
                } else if (msg.what == 2) {
                    dismissLoadingDialog();
                    CommonTools.showShortToast(ChoseLeval.this, R.string.submitfailed);
                }
            }
        };
        chose_begin_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                new DatePickerDialog(ChoseLeval.this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker dp, int year,
                                                  int month, int dayOfMonth) {
                                // This local day-only format shadows the field sm; parsing a
                                // longer string such as begintime reads only its date prefix and
                                // ignores the trailing time.
                                SimpleDateFormat sm = new SimpleDateFormat(
                                        "yyyy-MM-dd");
                                try {
                                    // DatePicker months are 0-based, hence month + 1. The built
                                    // strings are not zero-padded (e.g. "-3-7"), which
                                    // SimpleDateFormat still parses. getGapCount(picked, today) >
                                    // 0 means today is after the picked day, so past days are
                                    // rejected.
                                    if (getGapCount(
                                            sm.parse(year + "-" + (month + 1)
                                                    + "-" + dayOfMonth),
                                            sm.parse(time)) > 0) {
                                        ToastUtil.showShortToast(ChoseLeval.this, "选择的日期不能小于当前日期");
                                    } else {
                                        begin_date
                                                .setText(year
                                                        + "-"
                                                        + (month + 1)
                                                        + "-"
                                                        + dayOfMonth);
                                        Date date = new Date(System.currentTimeMillis());
                                        // The stored start keeps the current clock time rather
                                        // than midnight.
                                        begintime = year + "-"
                                                + (month + 1) + "-"
                                                + dayOfMonth + " "
                                                + sm1.format(date);
                                        ToastUtil.showLongToast(ChoseLeval.this, begintime);
                                        // A start after the last day moves the last day to it.
                                        if (getGapCount(sm.parse(lasttime), sm.parse(begintime)) > 0) {
                                            last_date.setText(begin_date.getText());
                                            lasttime = begintime.split(" ")[0] + " 23:59:59";
                                        }
                                        // Inclusive count: start on the 5th and end on the 7th
                                        // gives a gap of 2, shown as 3; a same-day leave shows 1.
                                        money_day
                                                .setText(getGapCount(
                                                        sm.parse(begintime),
                                                        sm.parse(lasttime
                                                                .split(" ")[0]))
                                                        + 1 + "");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        chose_last_date = (RelativeLayout) findViewById(R.id.chose_last_date);
        chose_last_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar cal = Calendar.getInstance();
                new DatePickerDialog(ChoseLeval.this,
                        new DatePickerDialog.OnDateSetListener() {

                            public void onDateSet(DatePicker dp, int year,
                                                  int month, int dayOfMonth) {
                                SimpleDateFormat sm = new SimpleDateFormat(
                                        "yyyy-MM-dd");
                                try {
                                    // Two checks in order: the picked day must not be before
                                    // today, then not before the start day (a positive gap from
                                    // the picked day to the start means the start is later).
                                    if (getGapCount(
                                            sm.parse(year + "-" + (month + 1)
                                                    + "-" + dayOfMonth),
                                            sm.parse(time)) > 0) {
                                        ToastUtil.showShortToast(ChoseLeval.this, "选择的日期不能小于当前日期");
                                    } else if (getGapCount(sm.parse(year + "-" + (month + 1) + "-" + dayOfMonth),
                                            sm.parse(begintime)) > 0) {
                                        CommonTools.showShortToast(ChoseLeval.this, R.string.endtimecannotbelessthanstarttime);
                                    } else {
                                        last_date
                                                .setText(year + "-"
                                                        + (month + 1) + "-"
                                                        + dayOfMonth);
                                        // The end is fixed at the last second of the picked day,
                                        // the same form set in initViews.
                                        lasttime = year + "-"
                                                + (month + 1) + "-"
                                                + dayOfMonth + " 23:59:59";
                                        money_day.setText(""
                                                + (getGapCount(
                                                sm.parse(begintime),
                                                sm.parse(lasttime.split(" ")[0])) + 1));
                                        ToastUtil.showLongToast(ChoseLeval.this, lasttime);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnOk) {
            // The dialog stays up until handle receives 1 or 2.
            showLoadingDialog();
            final Date date = new Date(System.currentTimeMillis());
            new Thread() {
                @Override
                public void run() {
                    // Fields are read when the thread runs; daynum is the displayed text, which
                    // changes only when a date is accepted.
                    BindItem item = new BindItem();
                    item.put("child_id", child.getChild_id());
                    item.put("bgdate", begintime);
                    item.put("enddate", lasttime);
                    // leavedate is the moment save was pressed, in the full timestamp format of
                    // the field sm.
                    item.put("leavedate", sm.format(date));
                    item.put("daynum", money_day.getText().toString());
                    item.put("cause", liyou.getText().toString());
                    try {
                        Webservice.SaveData("ChildLeave", item);
                        Message msg = new Message();
                        msg.what = 1;
                        handle.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception thrown by SaveData becomes message 2; the screen stays
                        // open so the form can be sent again.
                        handle.sendEmptyMessage(2);
                    }

                }
            }.start();
        } else if (id == R.id.levalliyou) {
            Intent intent = new Intent(ChoseLeval.this, SaveLevalActivity.class);
            // Request code 1000 is the one onActivityResult matches.
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode_int, Intent data) {
        super.onActivityResult(requestCode, resultCode_int, data);
        // Only an OK result with code 1000 touches liyou; the reason arrives as the "text" extra,
        // and any other result keeps the previous reason.
        if (requestCode == 1000 && resultCode_int == Activity.RESULT_OK) {
            Bundle resultBundle = data.getExtras();
            String liyoustr = resultBundle.getString("text");
            liyou.setText(liyoustr);
        }
    }

    /**
     * Returns whole days from startDate's day to endDate's day in the default time zone: positive
     * when endDate is later, zero for the same day, negative when earlier. Both times are cut to
     * midnight first so hours do not count; the millisecond difference is divided by 86,400,000
     * and rounded, so a 23- or 25-hour day across a clock change (0.958 or 1.042) still counts as
     * 1.
     */
    public int getGapCount(Date startDate, Date endDate) {
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startDate);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endDate);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        return (int) Math.round((toCalendar.getTime().getTime() - fromCalendar.getTime()
                .getTime()) / (double) (1000 * 60 * 60 * 24));
    }

    /**
     * Nothing to set up here; every listener is attached in initViews.
     */
    @Override
    protected void initEvents() {

    }

}
