/*
 * Submits a leave request for the child passed as the "child" intent extra, by one of two routes:
 * a start–end range chosen through two DateWindow pop-ups and the submit button, or a set of
 * single days chosen on the multi-select CalendarPickerView and its done button. Both routes fill
 * the shared datelist and call leaveManager. leaveManager checks the cause, builds a parameter map
 * and calls Webservice.request on a background thread. That thread reports back through handler
 * with what 1 (success, screen closes) or 2 (failure, screen stays open).
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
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
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.ChildInfo;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;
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

public class ChildLeavelManagerMentActivity extends BaseActivity {
    /**
     * Buttons whose enabled state setButtonsEnabled toggles; the linked set keeps insertion order
     * and ignores duplicates.
     */
    private final Set<Button> modeButtons = new LinkedHashSet<Button>();
    private static final String TAG = "SampleTimesSquareActivi";
    private RelativeLayout rl_begindate, rl_enddate;
    private TextView tvTitle;
    private Button button;

    /**
     * Days sent as leaveList, each a yyyy-MM-dd string; leaveManager fills it from the range, or
     * the done button fills it from the calendar selection.
     */
    private List<String> datelist = new ArrayList<String>();
    private ChildInfo child;
    private FlippingLoadingDialog mLoadingDialog;
    private TextView tv_begindate, tv_enddate;
    /**
     * Day-only pattern used for both date labels, for today's date and for the range walk; its
     * zero-padded output is what lets labels be compared as strings or as eight-digit numbers.
     */
    private SimpleDateFormat sf;
    private SimpleDateFormat dateFormat03 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private EditText et_cause;

    public ChildLeavelManagerMentActivity() {
        super(R.layout.activity_leavemanagerment_layout);
    }

    private CalendarPickerView calendar;
    private AlertDialog theDialog;
    /**
     * Set by showCalendarInDialog and read by onConfigurationChanged while theDialog is showing.
     */
    private CalendarPickerView dialogView;

    @Override
    protected void initViews() {
        rl_begindate = (RelativeLayout) findViewById(R.id.rl_begindate);
        rl_enddate = (RelativeLayout) findViewById(R.id.rl_enddate);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tv_begindate = (TextView) findViewById(R.id.tv_begindate);
        tv_enddate = (TextView) findViewById(R.id.tv_enddate);
        sf = new SimpleDateFormat("yyyy-MM-dd");
        mLoadingDialog = new FlippingLoadingDialog(this, getResources().getString(R.string.dataprocessing) + ".\t.\t.");
        // Null when the extra is absent, which makes leaveManager fail when it reads the child id.
        child = (ChildInfo) getIntent().getSerializableExtra("child");
        et_cause = (EditText) findViewById(R.id.et_cause);
        button = (Button) findViewById(R.id.button);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText(getResources().getString(R.string.leavemanagement));
        // Both labels start at today, so an untouched form submits a one-day leave.
        tv_begindate.setText(sf.format(new Date()));
        tv_enddate.setText(sf.format(new Date()));
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        Calendar LastYear = Calendar.getInstance();
        // Calendar bounds run from two years back to one year ahead of now.
        LastYear.add(Calendar.YEAR, -2);
        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        calendar.init(LastYear.getTime(), nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(new Date());

        // Re-initializes the same calendar in MULTIPLE mode with the same bounds, replacing the
        // SINGLE mode set just above.
        initButtonListeners(nextYear, LastYear);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dashes are stripped so each zero-padded label becomes an eight-digit yyyyMMdd
                // number whose order matches date order; a negative difference means the end is
                // before the start. The value is only a sign test, not a day count: going from
                // ...0131 to the next day ...0201 gives 201 − 131 = 70.
                int a = Integer.parseInt(tv_enddate.getText().toString().replace("-", "")) -
                        Integer.parseInt(tv_begindate.getText().toString().replace("-", ""));
                // Needed because picking a later begin date never moves the end label, so the end
                // can fall before it.
                if (a < 0) {
                    CommonTools.showShortToast(ChildLeavelManagerMentActivity.this, R.string.timeofdepartureisincorrectpleasereconfirm);
                    return;
                } else {
                    if (et_cause.getText().toString().equals("")) {
                        CommonTools.showShortToast(ChildLeavelManagerMentActivity.this, R.string.leavereasonisnotempty);
                        return;
                    }
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar d1 = Calendar.getInstance();
                try {
                    // If parsing fails the stack trace is printed and d1 keeps its previous time:
                    // the current moment for the start, or the start day for the end.
                    d1.setTime(sdf.parse(tv_begindate.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long startTime = d1.getTimeInMillis();
                try {
                    d1.setTime(sdf.parse(tv_enddate.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long endTime = d1.getTimeInMillis();
                // Whole days between the two midnights, truncated: same day gives 0, begin on the
                // 5th and end on the 7th gives 2.
                long between_days = (endTime - startTime) / (1000 * 3600 * 24);
                // The label strings are passed on; their non-empty begin makes leaveManager
                // rebuild datelist from the range.
                leaveManager(tv_begindate.getText().toString(), tv_enddate.getText().toString(), between_days + "");

            }
        });
        rl_begindate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateWindow dw = new DateWindow(ChildLeavelManagerMentActivity.this, new IPickDate() {
                    boolean mFired = false;

                    @Override
                    public void onPickDate(int year, int month, int day) {
                        // Builds yyyy-MM-dd by padding month and day below 10 with a leading zero,
                        // e.g. month 3 and day 7 become "-03-07", so the label matches sf's
                        // format.
                        StringBuffer sbuf = new StringBuffer();
                        sbuf.append(year);
                        if (month < 10) {
                            sbuf.append("-" + "0" + month);
                        } else {
                            sbuf.append("-" + month);
                        }
                        if (day < 10) {
                            sbuf.append("-" + "0" + day);
                        } else {
                            sbuf.append("-" + day);
                        }
                        // Same eight-digit comparison as the submit button, but against today: c
                        // >= 0 accepts today or later, and a past day only shows a toast.
                        int c = Integer.parseInt(sbuf.toString().replace("-", ""))
                                - Integer.parseInt(sf.format(new Date()).replace("-", ""));
                        if (c >= 0) {
                            tv_begindate.setText(sbuf.toString());
                        } else {
                            CommonTools.showShortToast(ChildLeavelManagerMentActivity.this, R.string.thedateoftheselectionshouldnotbelessthanthecurrentdate);
                        }
                    }

                    @Override
                    public void onCancelPickDate() {

                    }
                });
                dw.showAtLocation((View) ChildLeavelManagerMentActivity.this.findViewById(R.id.rl_begindate), Gravity.CENTER, 0, 0);

            }
        });

        rl_enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DateWindow dw = new DateWindow(ChildLeavelManagerMentActivity.this, new IPickDate() {
                    @Override
                    public void onPickDate(int year, int month, int day) {
                        StringBuffer sbuf = new StringBuffer();
                        sbuf.append(year);
                        if (month < 10) {
                            sbuf.append("-" + "0" + month);
                        } else {
                            sbuf.append("-" + month);
                        }
                        if (day < 10) {
                            sbuf.append("-" + "0" + day);
                        } else {
                            sbuf.append("-" + day);
                        }
                        // Accepts an end day only if it is not before the begin label currently
                        // shown; otherwise the label is left unchanged.
                        int a = Integer.parseInt(sbuf.toString().replace("-", "")) -
                                Integer.parseInt(tv_begindate.getText().toString().replace("-", ""));
                        if (a >= 0) {
                            tv_enddate.setText(sbuf.toString());
                        } else {
                            CommonTools.showShortToast(ChildLeavelManagerMentActivity.this, R.string.timeofdepartureisincorrectpleasereconfirm);
                        }
                    }

                    @Override
                    public void onCancelPickDate() {

                    }
                });
                dw.showAtLocation((View) ChildLeavelManagerMentActivity.this.findViewById(R.id.rl_begindate), Gravity.CENTER, 0, 0);

            }
        });
    }

    /**
     * A non-empty beginDate selects the range route, where datelist is rebuilt as every day from
     * beginDate through endDate. An empty beginDate, as sent by the done button, keeps the
     * calendar selections already in datelist.
     */
    public void leaveManager(String beginDate, String endDate, String dayCount) {
        if (et_cause.getText().toString().isEmpty()) {
            CommonTools.showShortToastString(this, "请输入请假理由");
            return;
        }
        if (!beginDate.isEmpty()) {
            // 按提交按钮时，请假日期由起止日期生成
            datelist.clear();
            try {
                Calendar day = Calendar.getInstance();
                day.setTime(sf.parse(beginDate));
                // Plain string comparison works because both strings are zero-padded yyyy-MM-dd,
                // so lexical order is date order; a begin of ...-01-30 and an end of ...-02-01 add
                // three days. An endDate before beginDate adds nothing.
                while (sf.format(day.getTime()).compareTo(endDate) <= 0) {
                    datelist.add(sf.format(day.getTime()));
                    day.add(Calendar.DATE, 1);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Shown before the thread starts; handler dismisses it on either outcome.
        mLoadingDialog.show();
        String dates = "";
        // Joins the entries with commas, e.g. two entries a and b give "a,b".
        for (int i = 0; i < datelist.size(); i++) {
            if (i == 0) {
                dates += datelist.get(i);
            } else {
                dates += "," + datelist.get(i);
            }
        }
        // On the done-button route bgdate and enddate are empty strings and only leaveList carries
        // the days.
        map = new HashMap<String, Object>();
        map.put("child_id", (child).getChild_id());
        map.put("bgdate", beginDate);
        map.put("enddate", endDate);
        map.put("cause", et_cause.getText().toString());
        map.put("leaveList", datelist);
        // The network call runs off the main thread; results return through handler so the toasts
        // and finish run on the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    Webservice.request("750", map);
                    Message message = new Message();
                    message.what = 1;
                    // Reaching here only means request returned without throwing; any exception is
                    // reported as message 2.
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

    private Map<String, Object> map;
    /**
     * Created with the activity, so messages are handled on the main thread: what 1 shows success
     * and closes the screen, 2 shows failure and leaves the form for another try.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                CommonTools.showShortToast(ChildLeavelManagerMentActivity.this, R.string.leavesuccess);
                mLoadingDialog.dismiss();
                finish();
            } else if (msg.what == 2) {
                CommonTools.showShortToast(ChildLeavelManagerMentActivity.this, R.string.Leavefailed);
                mLoadingDialog.dismiss();
            }
        }
    };

    public void onBackBtn(View view) {
        finish();
    }

    private void initButtonListeners(Calendar max, Calendar min) {

        // Installs the standard day cell renderer and clears decorators before the re-init below.
        calendar.setCustomDayView(new DefaultDayViewAdapter());
        final Calendar initialNextYear = Calendar.getInstance();
        final ArrayList<Date> fiveDaysFromNow = new ArrayList<Date>();
        for (int i = 0; i < 5; i++) {
            initialNextYear.add(Calendar.DATE, 3);
        }

        calendar.setDecorators(Collections.emptyList());
        // fiveDaysFromNow is empty here, so the calendar opens with no days selected.
        calendar.init(min.getTime(), max.getTime())
                .inMode(CalendarPickerView.SelectionMode.MULTIPLE).withSelectedDates(fiveDaysFromNow);

        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No selected day shows a toast and stops before any request.
                if (calendar.getSelectedDates().size() > 0) {
                    // Rebuild the list so repeated submits don't send duplicate dates
                    datelist.clear();
                    for (int i = 0; i < calendar.getSelectedDates().size(); i++) {
                        Log.e(TAG, "ssSelected time in millis: " + calendar.getSelectedDates().get(i).getTime());
                        Log.e(TAG, "assSelected time in millis: "
                                + stampToDate(calendar.getSelectedDates().get(i).getTime() + ""));

                        // Each selected Date goes through its millisecond string to a yyyy-MM-dd
                        // day in the device time zone.
                        datelist.add(stampToDate(calendar.getSelectedDates().get(i).getTime() + ""));
                    }
                } else {
                    CommonTools.showLongToast(ChildLeavelManagerMentActivity.this, "请选择日期！");
                    return;
                }
                // The empty begin date tells leaveManager to keep this calendar-built list instead
                // of generating a range.
                leaveManager("","","");
            }
        });
    }

    /**
     * Turns a millisecond timestamp string into yyyy-MM-dd in the default time zone; a non-numeric
     * string throws NumberFormatException.
     */
    public static String stampToDate(String s) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }

    private void showCalendarInDialog(String title, int layoutResId) {
        // Inflated with no parent; the layout's root must be a CalendarPickerView for the cast to
        // hold.
        dialogView = (CalendarPickerView) getLayoutInflater().inflate(layoutResId, null, false);

        theDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(dialogView)
                .setNeutralButton("Dismiss",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create();
        // The dimens are fixed only once the dialog is on screen; onConfigurationChanged unfixes
        // and refixes them around a configuration change.
        theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Log.e(TAG, "onShow: fix the dimens!");
                dialogView.fixDialogDimens();
            }
        });
        theDialog.show();
    }

    /**
     * Disables only the clicked button and enables every other button in modeButtons.
     */
    private void setButtonsEnabled(Button clickedButton) {
        for (Button modeButton : modeButtons) {
            modeButton.setEnabled(modeButton != clickedButton);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Read once before super so the unfix and the refix act on the same answer; a dialog never
        // created or already closed skips both.
        final boolean theDialogWasShowing = theDialog != null && theDialog.isShowing();

        // Let the dialog's calendar be remeasured during the re-layout.
        if (theDialogWasShowing) {
            Log.e(TAG, "Config change: unfix the dimens so I'll get remeasured!");
            dialogView.unfixDialogDimens();
        }

        super.onConfigurationChanged(newConfig);

        // Fix the dimensions again after the re-layout.
        if (theDialogWasShowing) {
            // Posting defers the refix until after the layout pass that super triggers.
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
