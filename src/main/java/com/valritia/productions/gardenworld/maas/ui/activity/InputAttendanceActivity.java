/*
 * Shows one class's attendance for a chosen day in a two-column grid, and a tap on a child's icon
 * marks that child present or clears the mark. The date is held as three format1 strings: the day
 * before, the chosen day and the day after. The date picker, the arrow handlers and initEvents
 * move all three together and call request with the chosen day in yyyy-MM-dd form. request,
 * requestSaveDate and requestDeleteDate each run their web call on a new thread and report back
 * through handler, which hides the loading dialog and reloads the chosen day after a save or
 * delete.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.DatePickerDialog;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.entity.InputAttendanceEntity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.example.wangjingyun.commonrecycleviewsdk.adapter.MultiItemCommonAdapter;
import com.example.wangjingyun.commonrecycleviewsdk.listener.MultiItemTypeListener;
import com.example.wangjingyun.commonrecycleviewsdk.recycleview.HeadTailRecycleView;
import com.example.wangjingyun.commonrecycleviewsdk.viewholder.CommonViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InputAttendanceActivity extends BaseActivity {
    private RelativeLayout rlayCenter;
    private HeadTailRecycleView headTailRecycleView;
    private List<InputAttendanceEntity> datas;
    private MultiItemCommonAdapter<InputAttendanceEntity> adapter;
    /**
     * Used only in the icon click handler, where the part before the space gives today's
     * yyyy-MM-dd string for createTime.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private TextView tvyd, tvtd, tvtod, tvTitle;
    private Calendar c;
    /**
     * format1 holds the display and state form, e.g. "YYYY年MM月DD" without a trailing 日. parse
     * reads from the start of the string and ignores the 日 that callers append, so the text still
     * parses. format2 produces the yyyy-MM-dd form that the server requests take.
     */
    private SimpleDateFormat format1, format2;
    //昨天/今天/明天
    private String currentYd, currentTd, currentTod;

    private String today = "null";


    public InputAttendanceActivity() {
        super(R.layout.activity_inputattendance_layout);
    }

    /**
     * Created during construction, so it runs on the thread that built the activity. It takes
     * results from the worker threads: what 1 carries list data, what 2 a failure, and any other
     * value a successful save or delete.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.d("Input", String.valueOf(msg.obj));
                dismissLoadingDialog();
                // An empty or null response leaves the current list as it is rather than clearing
                // the grid.
                if (!StringUtils.isEmpty((String) msg.obj)) {
                    datas = JSONArray.parseArray((String) msg.obj, InputAttendanceEntity.class);
                    adapter.initDatas(datas);
                }
            } else if (msg.what == 2) {
                dismissLoadingDialog();
                CommonTools.showLongToast(InputAttendanceActivity.this, "修改失败" + (String) msg.obj);
            } else {
                dismissLoadingDialog();
                request(currentTd.replace("年", "-").replace("月", "-"));
                CommonTools.showLongToast(InputAttendanceActivity.this, "修改成功");
            }
        }
    };

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        headTailRecycleView = (HeadTailRecycleView) findViewById(R.id.mir_recycle);
        datas = new ArrayList<InputAttendanceEntity>();
        // Both callbacks return the same layout, so every cell uses a single view type.
        adapter = new MultiItemCommonAdapter<InputAttendanceEntity>(InputAttendanceActivity.this, datas, new MultiItemTypeListener() {
            @Override
            public int getLayoutId(int position) {
                return R.layout.item_inputattendance_layout;
            }

            @Override
            public int getItemViewType(int position) {
                return R.layout.item_inputattendance_layout;
            }
        }) {
            @Override
            public void convert(CommonViewHolder holder, int position, final InputAttendanceEntity inputAttendanceEntity) {
                holder.setText(R.id.tv_name, inputAttendanceEntity.getChildName());
                TextView img_check = (TextView) holder.getView(R.id.img_check);
                ImageView tvsex = (ImageView) holder.getView(R.id.sex);
                // Only state "1" shows the 入 mark; every other state shows a blank cell.
                if ("1".equals(inputAttendanceEntity.getChildState())) {
                    img_check.setText("入");
                } else {
                    img_check.setText("");
                }
                // State "0" saves a new record with status "1" for the chosen day (currentTd). Any
                // other state deletes the record by its attId. createTime is always the device's
                // current date, not the chosen day.
                tvsex.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String createTime = sf.format(new Date()).split(" ")[0];
                        if ("0".equals(inputAttendanceEntity.getChildState())) {
                            requestSaveDate(inputAttendanceEntity.getChildId(), currentTd.replace("年", "-").replace("月", "-"), createTime, "1");
                        } else {
                            requestDeleteDate(inputAttendanceEntity.getAttId());
                        }

                    }
                });
            }
        };

        // Two columns, so children are laid out in pairs per row.
        headTailRecycleView.setLayoutManager(new GridLayoutManager(InputAttendanceActivity.this, 2));
        headTailRecycleView.setAdapter(adapter);


        tvyd = (TextView) findViewById(R.id.tvyd);
        tvtd = (TextView) findViewById(R.id.tvtd);
        tvtod = (TextView) findViewById(R.id.tvtod);

        rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);
        // The picker always opens on the device's current date, not on the day currently chosen.
        rlayCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar nowDate = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(InputAttendanceActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month,
                                                  int dayOfMonth) {
                                try {
                                    // The picker's month is zero-based, hence the +1. The
                                    // parse-then-format round trip pads the fields: month index 2,
                                    // day 5 becomes "…年3月5日" and then "…年03月05".
                                    currentTd = format1.format(format1.parse(year + "年" + (month + 1) + "月" + dayOfMonth + "日"));
                                    tvtd.setText(currentTd);

                                    // c is shared and add() mutates it, so it is reset to the
                                    // picked date before each neighbour is derived. Otherwise the
                                    // next day would be computed from the previous day.
                                    c.setTime(format1.parse(year + "年" + (month + 1) + "月" + dayOfMonth + "日"));
                                    c.add(Calendar.DATE, -1);
                                    currentYd = format1.format(c.getTime());
                                    // The first five characters are the four year digits plus 年,
                                    // so substring(5) leaves "MM月DD" for the side labels.
                                    tvyd.setText(currentYd.substring(5, currentYd.length()));

                                    c.setTime(format1.parse(year + "年" + (month + 1) + "月" + dayOfMonth + "日"));
                                    c.add(Calendar.DATE, 1);
                                    currentTod = format1.format(c.getTime());
                                    tvtod.setText(currentTod.substring(5, currentYd.length()));

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // format2's round trip pads to two digits, e.g. "…-3-5"
                                    // becomes "…-03-05", before the list is requested.
                                    request(format2.format(format2.parse(year + "-" + (month + 1) + "-" + dayOfMonth)));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, nowDate.get(Calendar.YEAR), // 传入年份
                        nowDate.get(Calendar.MONTH), // 传入月份
                        nowDate.get(Calendar.DAY_OF_MONTH) // 传入天数
                );
                datePickerDialog.show();
            }
        });
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("点名管理");
        // This single Calendar is reused by the picker, getLastDay and getNextDay for every date
        // shift.
        c = Calendar.getInstance();
        format1 = new SimpleDateFormat("yyyy年MM月dd");
        format2 = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = c.getTime();
        this.currentTd = format1.format(nowDate);
        this.tvtd.setText(currentTd);

        //填充当前日期
        request(format2.format(nowDate));

        today = format2.format(nowDate);
        // c was just moved back a day, so it is reset to now before adding one for tomorrow.
        c.setTime(new Date());
        c.add(Calendar.DATE, -1);
        this.currentYd = format1.format(c.getTime());
        this.tvyd.setText(currentYd.substring(5, currentYd.length()));
        c.setTime(new Date());
        c.add(Calendar.DATE, 1);
        this.currentTod = format1.format(c.getTime());
        this.tvtod.setText(currentTod.substring(5, currentYd.length()));
    }


    /**
     * The View argument is not used. The call moves all three dates back by one day.
     */
    public void turnleft(View view) {
        getLastDay();
    }

    public void turnright(View view) {
        getNextDay();
    }


    //获得上一天的时间
    public void getLastDay() {
        // Each of the three strings is parsed, shifted and stored in its own try. A ParseException
        // in one block leaves that string unchanged while the others still move.
        try {
            Date date = format1.parse(currentYd);
            c.setTime(date);
            c.add(Calendar.DATE, -1);
            tvyd.setText(format1.format(c.getTime()).substring(5, (format1.format(c.getTime())).length()));
            currentYd = format1.format(c.getTime());
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        try {
            Date date = format1.parse(currentTd);
            c.setTime(date);
            c.add(Calendar.DATE, -1);
            tvtd.setText(format1.format(c.getTime()));
            currentTd = format1.format(c.getTime());

            // Only the middle block triggers a reload, using the newly chosen day.
            request(format2.format(c.getTime()));
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        try {
            Date date = format1.parse(currentTod);
            c.setTime(date);
            c.add(Calendar.DATE, -1);
            tvtod.setText(format1.format(c.getTime()).substring(5, (format1.format(c.getTime())).length()));
            currentTod = format1.format(c.getTime());
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
    }

    //获得下一天的时间
    public void getNextDay() {
        // Mirrors getLastDay with +1 days. Only the chosen-day block calls request.
        try {
            Date date = format1.parse(currentYd);
            c.setTime(date);
            c.add(Calendar.DATE, 1);
            tvyd.setText(format1.format(c.getTime()).substring(5, (format1.format(c.getTime())).length()));
            currentYd = format1.format(c.getTime());
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        try {
            Date date = format1.parse(currentTd);
            c.setTime(date);
            c.add(Calendar.DATE, 1);
            tvtd.setText(format1.format(c.getTime()));
            currentTd = format1.format(c.getTime());
            request(format2.format(c.getTime()));
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        try {
            Date date = format1.parse(currentTod);
            c.setTime(date);
            c.add(Calendar.DATE, 1);
            tvtod.setText(format1.format(c.getTime()).substring(5, (format1.format(c.getTime())).length()));
            currentTod = format1.format(c.getTime());
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The loading dialog is shown on the caller's thread. The network call then runs on a new
     * thread, because handler is the only route back to the UI.
     */
    public void request(final String date) {
        showLoadingDialog();
        new Thread() {
            @Override
            public void run() {
                super.run();
                Map<String, Object> protocolParams_ac = new HashMap<String, Object>();
                // The class id comes from the grade class held by the application, so the list is
                // scoped to that class.
                protocolParams_ac.put("gcId", baseApplication.getGradeClass().getGcId());
                protocolParams_ac.put("date", date);
                try {
                    WebserviceResponse response = Webservice.request("423", protocolParams_ac);
                    Message message = new Message();
                    message.obj = response.getConcreteOtherDataObject();
                    message.what = 1;
                    // On success the raw data string goes to handler as what 1. Any exception
                    // sends what 2 with no obj.
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Builds a new attendance record with a random UUID id and StatusType.New. Success posts what
     * 3, which triggers a reload; failure posts what 2 with the exception message.
     */
    public void requestSaveDate(final String childid, final String attDatetime, final String createTime, final String attStatus) {
        showLoadingDialog();
        new Thread() {
            @Override
            public void run() {
                super.run();
                BindItem bindItem = new BindItem();
                bindItem.put("id", UUID.randomUUID().toString());
                bindItem.put("childId", childid);
                bindItem.put("gcId", baseApplication.getGradeClass().getGcId());
                bindItem.put("attDate", attDatetime);
                bindItem.put("createTime", createTime);
                bindItem.put("attStatus", attStatus);
                bindItem.setStatus(StatusType.New);
                try {
                    Webservice.SaveData("DocAttendanceChild", bindItem);
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.obj = e.getMessage();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Only the record id and StatusType.Delete are sent, which is enough to remove it. The outcome
     * is reported the same way as for requestSaveDate.
     */
    public void requestDeleteDate(final String attid) {
        showLoadingDialog();
        new Thread() {
            @Override
            public void run() {
                super.run();
                BindItem bindItem = new BindItem();
                bindItem.put("id", attid);
                bindItem.setStatus(StatusType.Delete);
                try {
                    Webservice.SaveData("DocAttendanceChild", bindItem);
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.obj = e.getMessage();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Closes the screen directly, with no confirmation.
     */
    public void onBackBtn(View view) {
        finish();
    }
}
