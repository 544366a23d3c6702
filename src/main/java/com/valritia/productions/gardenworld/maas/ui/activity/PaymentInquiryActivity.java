/*
 * Shows a three-month strip (earlier month, selected month, later month) and lists the payment and
 * refund records for the selected month. Clicks on the left or right part move the selection by
 * one month, and the center opens a date picker. Each path calls updateTitle to recompute the
 * three month strings and labels, then respons to fetch that month. respons runs the web request
 * on a new thread and posts the result to mHandler, which drops any reply whose sequence number is
 * not the latest before filling the list. updateTitle must run before respons because respons
 * reads currentTd.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.entity.PayFeeActivityEntity;
import com.valritia.productions.gardenworld.maas.entity.PaymentInquiryEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.PaymentInquiryAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description: TODO(缴费退费查询)
 */
public class PaymentInquiryActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout layLeft, layRight;
    private RelativeLayout rlayCenter;
    private ListView lvMain;

    private TextView tvTitle, tvYd, tvTd, tvTod;
    /**
     * Shared scratch calendar; updateTitle always resets it with setTime before shifting, so its
     * leftover value never affects the next call.
     */
    private Calendar c = Calendar.getInstance();
    private List<PayFeeActivityEntity> datas;
    /**
     * All month strings use this yyyy-MM form; the substring(5) and substring(5, 7) calls
     * elsewhere rely on the month starting at index 5 with two digits.
     */
    private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy-MM");

    private String currentTd;// 记录当前日期(本月)
    private String currentTod;// 向左记录
    private String currentYd;// 向右记录

    private String strData = null;
    /**
     * Incremented once per request; only the reply carrying the current value is applied, so a
     * slow earlier reply cannot overwrite a newer month.
     */
    private int loadSeq;
    private static CommonAdapter<PayFeeActivityEntity> adapter;
    private static int page = 1;

    private List<PaymentInquiryEntity> list;
    private DateWindow datepicker;
    private ImageView mail_new;

    public PaymentInquiryActivity() {
        super(R.layout.activity_paymentinquiry);
    }

    @Override
    protected void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvYd = findViewById(R.id.tvyd);
        tvTd = findViewById(R.id.tvtd);
        tvTod = findViewById(R.id.tvtod);
        layRight = findViewById(R.id.layRight);
        layLeft = findViewById(R.id.layLeft);
        rlayCenter = findViewById(R.id.rlayCenter);
        mail_new = findViewById(R.id.mail_new);
        layLeft.setOnClickListener(this);
        rlayCenter.setOnClickListener(this);
        layRight.setOnClickListener(this);
        lvMain = findViewById(R.id.lvMain);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("缴费退费查询");
        datas = new ArrayList<PayFeeActivityEntity>();
        mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.\t.\t.");
        mail_new.setVisibility(View.GONE);
        try {
            // Starts on the current month; this sets currentTd before respons reads it below.
            updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        list = new ArrayList<PaymentInquiryEntity>();
        respons();
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.layLeft) {// 向左点击
                // currentTod is one month after the center, so case 0 steps back three times from
                // it and leaves the center one month earlier than before.
                updateTitle(currentTod, 0);
                respons();
            } else if (id == R.id.rlayCenter) {
                // The picked year and month are joined without padding; updateTitle case 2
                // reformats them to two digits. A string that fails to parse is dropped in the
                // empty catch, with no reload.
                datepicker = new DateWindow(this, new IPickDate() {
                    @Override
                    public void onPickDate(int year, int month, int day) {
                        try {
                            String str01 = year + "-" + month;
                            updateTitle(str01, 2);
                            // Resets the shared calendar to the picked month, since updateTitle
                            // case 2 leaves it one month ahead.
                            c.setTime(dateFormat02.parse(str01));
                            respons();
                        } catch (ParseException e) {
                        }
                    }

                    @Override
                    public void onCancelPickDate() {
                    }
                });
                datepicker.showAtLocation((View) findViewById(R.id.monthAttendanceTeacher), Gravity.CENTER, 0, 0);
            } else if (id == R.id.layRight) {// 向右
                // currentYd is one month before the center, so case 1 steps forward three times
                // from it and moves the center one month later.
                updateTitle(currentYd, 1);
                respons();
            }
        } catch (Exception e) {
            // Any failure here, such as an unparsable month, shows a toast and closes the screen
            // through AppManager.
            e.printStackTrace();
            CommonTools.showShortToast(PaymentInquiryActivity.this, R.string.failedtogetdata);
            AppManager.getInstance().killActivity(PaymentInquiryActivity.this);
        }
    }

    /**
     * 
     * @param currentTd 当前时间
     * @throws ParseException
     */
    public void updateTitle(String currentTd, int leftright) throws ParseException {// 滑动月份栏后每次初始化title的方法
        // leftright picks the mode: 0 shifts back, 1 shifts forward, 2 centers on the given month,
        // and other values change nothing. In every mode currentYd ends one month before currentTd
        // and currentTod one month after it. tvYd and tvTod show only the two-digit month, and
        // tvTd shows the full year-month. With center M, a left click passes M+1 and case 0 yields
        // M, M-1, M-2 for currentTod, currentTd, currentYd. A right click passes M-1 and case 1
        // yields M, M+1, M+2 for currentYd, currentTd, currentTod.
        switch (leftright) {
        case 0:
            c.setTime(dateFormat02.parse(currentTd));
            c.add(Calendar.MONTH, -1);
            currentTod = dateFormat02.format(c.getTime());
            tvTod.setText(currentTod.substring(5, currentTod.length()));
            c.add(Calendar.MONTH, -1);
            this.currentTd = dateFormat02.format(c.getTime());
            tvTd.setText(this.currentTd.substring(0, this.currentTd.length()));
            c.add(Calendar.MONTH, -1);
            currentYd = dateFormat02.format(c.getTime());
            tvYd.setText(currentYd.substring(5, currentYd.length()));
            break;
        case 1:
            c.setTime(dateFormat02.parse(currentTd));
            c.add(Calendar.MONTH, +1);
            currentYd = dateFormat02.format(c.getTime());
            tvYd.setText(currentYd.substring(5, currentYd.length()));
            c.add(Calendar.MONTH, +1);
            this.currentTd = dateFormat02.format(c.getTime());
            tvTd.setText(this.currentTd.substring(0, this.currentTd.length()));
            c.add(Calendar.MONTH, +1);
            currentTod = dateFormat02.format(c.getTime());
            tvTod.setText(currentTod.substring(5, currentTod.length()));
            break;
        case 2:
            this.currentTd = currentTd;
            c.setTime(dateFormat02.parse(this.currentTd));
            // Parsing then formatting normalizes input such as a one-digit month into yyyy-MM, so
            // the later substring calls find two digits.
            this.currentTd = dateFormat02.format(c.getTime());
            c.add(Calendar.MONTH, -1);
            currentYd = dateFormat02.format(c.getTime());
            // Two steps forward from the earlier month land one month after the center.
            c.add(Calendar.MONTH, 2);
            currentTod = dateFormat02.format(c.getTime());
            tvYd.setText(currentYd.substring(5, currentYd.length()));
            tvTd.setText(this.currentTd.substring(0, this.currentTd.length()));
            tvTod.setText(currentTod.substring(5, currentTod.length()));
            break;
        default:
            break;
        }
    }

    public void onBackBtn(View v) {
        this.finish();
    }

    /**
     * 
     * @Description: 查询当前所选月份的缴费退费记录
     */
    public void respons() {
        mLoadingDialog.show();
        new Thread() {
            private WebserviceResponse response = null;
            // 当前所选月份
            int year = Integer.parseInt(currentTd.substring(0, 4));
            int mo = Integer.parseInt(currentTd.substring(5, 7));
            // Like year and mo, seq is fixed when the thread object is built on the calling
            // thread. This request therefore keeps the month and number in force at the call, even
            // if navigation happens before it runs.
            int seq = ++loadSeq;

            public void run() {
                try {
                    Map<String, Object> paramMap = new HashMap<String, Object>();
                    // Pads the month back to two digits, so mo 3 gives 03.
                    paramMap.put("date", year + "-" + (mo < 10 ? "0" + mo : String.valueOf(mo)));
                    paramMap.put("gcid", baseApplication.getGradeClass().getGcId());
                    // This call blocks, hence the worker thread; its other-data string is handed
                    // to the handler for parsing.
                    response = Webservice.request("2033", paramMap);
                    String data = response.getConcreteOtherDataObject();
                    Message handlerMsg = new Message();
                    handlerMsg.what = 1;
                    handlerMsg.arg1 = seq;
                    handlerMsg.obj = data;
                    mHandler.sendMessage(handlerMsg);
                } catch (Exception e) {
                    // Any failure is reported as what 2 with the same sequence number, so the
                    // handler can still match it to the latest request.
                    Message handlerMsg = new Message();
                    handlerMsg.what = 2;
                    handlerMsg.arg1 = seq;
                    handlerMsg.obj = e.getMessage();
                    mHandler.sendMessage(handlerMsg);
                }
            }
        }.start();
    }

    /** 对内部类部分重绘UI的时候需要声明的handler */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies from superseded requests return here without touching the list or the
            // loading dialog; the reply to the latest request dismisses the dialog.
            if (msg.arg1 != loadSeq) {
                return;
            }
            switch (msg.what) {
            case 1:
                strData = (String) msg.obj;
                // A new adapter is set on every load.
                list = JSONArray.parseArray(strData, PaymentInquiryEntity.class);
                PaymentInquiryAdapter adapter = new PaymentInquiryAdapter(list, PaymentInquiryActivity.this);
                lvMain.setAdapter(adapter);
                mLoadingDialog.dismiss();
                break;
            case 2:
                CommonTools.showShortToast(PaymentInquiryActivity.this, R.string.failedtogetdata);
                mLoadingDialog.dismiss();
                break;
            default:
                break;
            }
        }
    };
}
