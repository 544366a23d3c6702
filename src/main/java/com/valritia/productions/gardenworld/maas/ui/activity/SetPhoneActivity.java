/*
 * Changes the user's phone number in two steps driven by confirmflag. Step 1 posts the entered
 * phone to SERPHONEGETSMS. A reply with an "apart" count reveals the code entry area, switches the
 * confirm button to step 2 and starts a one-second Timer whose ticks count totaltime down and post
 * arg1 2 to refresh the resend button. Step 2 posts the phone and the typed code to
 * SERPHONECHECKSMS, and a reply of "1" returns the phone to the caller with RESULT_OK. Results and
 * failures all reach mHandler, where arg1 selects the case and arg2 tells which request failed.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置手机号
 */
public class SetPhoneActivity extends BaseActivity {
    private TextView tvresult;
    private LinearLayout layresetpwd;
    private EditText etphone, etverification;
    private Button btnagain, btnconfirm;
    private TextView tvTitle;
    /**
     * Starts at -1, so the resend button does nothing until a countdown has reached exactly 0.
     */
    private int totaltime = -1; //总时间 正数为有效 负数为过期
    /**
     * A new countdown cancels the old timer first. The timer is also cancelled on a "1" or "-1"
     * check reply, when the count reaches 0, and in onDestroy.
     */
    private Timer timer;
    private int confirmflag = 1; //确定按钮标识 1-发送短信验证码 2-修改
    /**
     * The number captured when step 1 is confirmed; both requests send this value, not the current
     * contents of etphone.
     */
    private String phone;

    public SetPhoneActivity() {
        super(R.layout.activity_setphone);
    }

    /**
     * Resets phone and confirmflag, so the confirm button starts in the send-code step.
     */
    @Override
    protected void initViews()
    {
        layresetpwd = (LinearLayout) findViewById(R.id.layresetpwd);
        etphone = (EditText) findViewById(R.id.etphone);
        etverification = (EditText) findViewById(R.id.etverification);
        btnagain = (Button) findViewById(R.id.btnagain);
        btnconfirm = (Button) findViewById(R.id.btnconfirm);
        tvresult = (TextView) findViewById(R.id.tvresult);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.changephonenumber);

        phone = "";
        confirmflag = 1;
    }

    @Override
    protected void initEvents()
    {
        btnconfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // confirmflag 1 requests a code for the typed number and 2 checks the typed code;
                // an empty field only shows a toast.
                switch (confirmflag) {
                    case 1:
                        if (StringUtils.isEmpty(etphone.getText().toString())) {
                            CommonTools.showShortToast(SetPhoneActivity.this, R.string.pleaseenteryourphonenumber);
                        } else {
                            // Stored here so the later check request goes with the number the code
                            // was sent to.
                            phone = etphone.getText().toString();
                            requestgetsms();
                        }
                        break;
                    case 2:
                        if (StringUtils.isEmpty(etverification.getText().toString())) {
                            CommonTools.showShortToast(SetPhoneActivity.this, R.string.pleaseentertheverificationcode);
                        } else {
                            requestchecksms();
                        }
                }


            }
        });

        btnagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend works only once the countdown has ended at 0. During the countdown, and
                // before any code was sent (-1), the tap is ignored.
                if (totaltime == 0) {
                    // The emptiness check reads etphone, but requestgetsms sends the stored phone.
                    if (StringUtils.isEmpty(etphone.getText().toString())) {
                        CommonTools.showShortToast(SetPhoneActivity.this, R.string.pleaseenteryourphonenumber);
                    } else {
                        // Greyed at once; the normal background returns when the next countdown
                        // reaches 0.
                        btnagain.setBackgroundResource(R.drawable.hs_login_btn_bg_gray);
                        requestgetsms();
                    }
                }
            }
        });
    }

    /**
     * Success posts the response content as arg1 1; failure posts arg1 0 with arg2 1 and the
     * server message.
     */
    public void requestgetsms() {
        LoadDatahandler httpresphandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = response.getDataContent();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String resultCode, String resultMessage) {
                Message msg = new Message();
                msg.arg1 = 0;
                msg.arg2 = 1;
                msg.obj = resultMessage;
                mHandler.sendMessage(msg);
            }
        };

        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("phone", phone);
        GenericResponseHandler responseHandler = new GenericResponseHandler(SetPhoneActivity.this, httpresphandler);
        HttpClientUtil.asyncPost(PssUrlConstants.SERPHONEGETSMS, params, responseHandler);
    }

    /**
     * Sends the stored phone with the typed code. Success posts arg1 3; failure posts arg1 0 with
     * arg2 2.
     */
    public void requestchecksms() {
        LoadDatahandler httpresphandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Message msg = new Message();
                msg.arg1 = 3;
                msg.obj = response.getDataContent();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String resultCode, String resultMessage) {
                Message msg = new Message();
                msg.arg1 = 0;
                msg.arg2 = 2;
                msg.obj = resultMessage;
                mHandler.sendMessage(msg);
            }
        };

        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("phone", phone);
        params.add("captchas", etverification.getText().toString());
        GenericResponseHandler responseHandler = new GenericResponseHandler(SetPhoneActivity.this, httpresphandler, true);
        HttpClientUtil.asyncPost(PssUrlConstants.SERPHONECHECKSMS, params, responseHandler);
    }

    /**
     * Created with the activity on the main thread, so the Timer thread's tick messages are
     * handled here where views can be changed.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case 1:
                    // A null body, or a missing or empty "apart", counts as a failed send;
                    // otherwise the optional "msg" becomes the result text.
                    if (msg.obj == null) {
                        CommonTools.showShortToast(SetPhoneActivity.this, R.string.failedtogetverificationcodefoo2);
                    } else {
                        JSONObject jsonobj = JSONObject.parseObject(msg.obj.toString());
                        if (!jsonobj.containsKey("apart") || StringUtils.isEmpty(jsonobj.getString("apart"))) {
                            CommonTools.showShortToast(SetPhoneActivity.this, R.string.failedtogettheverificationcodef003);
                        } else {
                            String tishi = "";
                            if (jsonobj.containsKey("msg") && !StringUtils.isEmpty(jsonobj.getString("msg"))) {
                                tishi = jsonobj.getString("msg");
                            }
                            tvresult.setText(tishi);
                            layresetpwd.setVisibility(View.VISIBLE);
                            initControl();
                            btnconfirm.setText(R.string.determine);
                            confirmflag = 2;
                            // apart must be a decimal integer string giving the countdown length
                            // in seconds; for example "60" gives totaltime 60.
                            totaltime = Integer.parseInt(jsonobj.getString("apart"));
                            // Cancelling any previous timer keeps a resend from running two
                            // countdowns that would both decrement totaltime.
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = new Timer();
                            TimerTask task = new TimerTask() {
                                public void run() {
                                    // Runs on the Timer's thread. The guard stops the count at 0,
                                    // and sendMessage here is the enclosing Handler's, so each
                                    // tick becomes an arg1 2 message.
                                    if (totaltime > 0) {
                                        totaltime = totaltime - 1;
                                    }
                                    Message msg = new Message();
                                    msg.arg1 = 2;
                                    sendMessage(msg);
                                }
                            };
                            // Zero delay and a one-second period. With apart 60 the first tick
                            // shows 59 at once, and the sixtieth tick reaches 0 and ends the
                            // countdown.
                            timer.schedule(task, 0, 1000);
                        }
                    }
                    break;
                case 2:
                    // Each arg1 2 message is one tick. At 0 the timer stops and the resend button
                    // gets its normal background and label back; otherwise the label shows the
                    // seconds left.
                    if (totaltime == 0 && timer != null) {
                        timer.cancel();
                        btnagain.setBackgroundResource(R.drawable.hs_login_btn_bg);
                        btnagain.setText(R.string.getverificationcode);
                    } else {
                        btnagain.setText(totaltime + "s" + StringUtils.getText(SetPhoneActivity.this, R.string.postacquisition));
                    }
                    break;
                case 3:
                    // The check result is read as text. "1" means the number was changed, "-1"
                    // returns to step 1 with the code area hidden, and anything else, including
                    // null, is treated as a wrong code.
                    if (msg.obj != null && msg.obj.toString().equals("1")) {
                        CommonTools.showShortToast(SetPhoneActivity.this, R.string.replacementsuccess);
                        if (timer != null) {
                            timer.cancel();
                        }
                        // The new phone goes back to the caller on the launching intent with
                        // RESULT_OK.
                        Intent intent = getIntent();
                        intent.putExtra("phone", phone);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (msg.obj != null && msg.obj.toString().equals("-1")) {
                        CommonTools.showShortToast(SetPhoneActivity.this, R.string.applicationforauthenticationcodenotsubmitted);
                        layresetpwd.setVisibility(View.GONE);
                        btnconfirm.setText(R.string.nextstep);
                        confirmflag = 1;
                        if (timer != null) {
                            timer.cancel();
                        }
                    } else {
                        CommonTools.showShortToast(SetPhoneActivity.this, R.string.verifycodeerrorpleasereenter);
                    }
                    break;
                case 0:
                    // A failed request: arg2 1 is the code send and 2 the code check. The server
                    // message is shown when present, otherwise a fixed string.
                    switch (msg.arg2) {
                        case 1:
                            if (msg.obj == null) {
                                CommonTools.showShortToast(SetPhoneActivity.this, R.string.failedtogettheverificationcodef001);
                            } else {
                                CommonTools.showLongToast(SetPhoneActivity.this, msg.obj.toString());
                            }
                            break;
                        case 2:
                            if (msg.obj == null) {
                                CommonTools.showShortToast(SetPhoneActivity.this, R.string.verificationcodeerrorf001);
                            } else {
                                CommonTools.showLongToast(SetPhoneActivity.this, msg.obj.toString());
                            }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Empties the code field and resets its hint each time a code is sent.
     */
    public void initControl()
    {
        etverification.setText(null);
        etverification.setHint(StringUtils.getText(this,R.string.verificationcode));
    }

    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }

    /**
     * Stops the countdown so the timer thread no longer posts ticks once the activity is being
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
