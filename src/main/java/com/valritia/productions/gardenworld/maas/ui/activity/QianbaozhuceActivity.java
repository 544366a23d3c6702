/*
 * Wallet registration screen. It collects a name, a phone number, a verification code and a
 * payment password. The send button asks the server to send a code to the phone and starts a
 * worker thread that posts a tick every second. On each tick the handler counts the button label
 * down and re-enables the button when the count ends. The commit button checks that all four
 * fields are filled and then posts the registration. The handler reads the returned result string
 * to show a toast, and on success it closes this screen and opens QianbaoActivity. The index
 * counter is shared: the handler writes it and the worker thread reads it.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

/**
 * The code and registration replies, and the countdown ticks, all reach the UI through one Handler
 * field.
 */
public class QianbaozhuceActivity extends BaseActivity {

    private EditText name;

    private EditText phone;

    private EditText code;

    private EditText paypwd;

    private Button send;

    private Button commit;

    private TextView tvTitle;

    /**
     * Countdown state. 0 to 61 counts elapsed ticks, and -1 tells the worker loop to stop.
     */
    private int index = 0;

    /**
     * 0 means the payment password is masked and 1 means it is shown. Each tap on pwdhide flips
     * the value.
     */
    private int pwdstate = 0;

    private ImageView pwdhide;

    public QianbaozhuceActivity() {
        super(R.layout.activity_qianbaozhuce);
    }

    @Override
    protected void initViews() {
        this.name = (EditText) findViewById(R.id.name);
        this.phone = (EditText) findViewById(R.id.phone);
        this.code = (EditText) findViewById(R.id.code);
        this.paypwd = (EditText) findViewById(R.id.paypwd);
        this.send = (Button) findViewById(R.id.send);
        this.commit = (Button) findViewById(R.id.commit);
        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("钱包注册");
        this.pwdhide = (ImageView) findViewById(R.id.pwdhide);
        pwdhide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pwdstate == 0){
                    // Switching to the visible-password variation shows the characters, and the
                    // icon changes to match. The next tap switches back to the masked variation.
                    paypwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdstate = 1;
                    pwdhide.setImageResource(R.mipmap.pwdunhide);
                }else if (pwdstate == 1){
                    paypwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdstate = 0;
                    pwdhide.setImageResource(R.mipmap.pwdhide);
                }

            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (phone.getText().toString() == null || phone.getText().toString().isEmpty()) {
                    CommonTools.showLongToast(QianbaozhuceActivity.this, "请填写手机号码");
                } else {
                    // The code request goes out before the countdown starts, and the countdown
                    // runs whatever the request's outcome.
                    getHttpResponse();
                    // Resetting to 0 makes the label start at 60 again if the button is used a
                    // second time after a countdown has ended.
                    index = 0;
                    // 每秒发送一次倒计时消息
                    new Thread() {
                        // This loop does not change index while counting. Only the handler moves
                        // it, and the loop stops once it sees a value above 60. It then sets -1
                        // and sends one last tick so the handler restores the button.
                        public void run() {
                            super.run();
                            while (true) {
                                if (index != -1) {
                                    if (index <= 60) {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Message message = new Message();
                                        message.what = 1;
                                        handler.sendMessage(message);
                                    } else {
                                        index = -1;
                                        Message message = new Message();
                                        message.what = 1;
                                        handler.sendMessage(message);
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }.start();
                    // The button stays disabled and grey until the handler reaches its -1 branch.
                    send.setClickable(false);
                    send.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });

    }

    @Override
    protected void initEvents() {

        // The fields are checked in order: name, phone, code, password. Only the first empty one
        // gets a toast, and the request is sent only when all four have text.
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (name.getText().toString() == null || name.getText().toString().isEmpty()) {
                    CommonTools.showLongToast(QianbaozhuceActivity.this, "请填写姓名");
                } else if (phone.getText().toString() == null || phone.getText().toString().isEmpty()) {
                    CommonTools.showLongToast(QianbaozhuceActivity.this, "请填写手机号码");
                } else if (code.getText().toString() == null || code.getText().toString().isEmpty()) {
                    CommonTools.showLongToast(QianbaozhuceActivity.this, "请填写验证码");
                } else if (paypwd.getText().toString() == null || paypwd.getText().toString().isEmpty()) {
                    CommonTools.showLongToast(QianbaozhuceActivity.this, "请填写支付密码");
                } else {
                    getHttpRegist();
                }
            }
        });
    }

    public void onBackBtn(View v) {
        finish();
    }

    /**
     * Sends the session id and the phone number to the verification-code endpoint.
     */
    public void getHttpResponse() {
        RequestParams params = new RequestParams();
        params.add("sid", baseApplication.getSessionId());
        params.add("phone", phone.getText().toString());
        LoadDatahandler loadDatahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Message message = new Message();
                message.obj = response.getDataContent();
                // arg1 1 marks a successful code request and 2 a failed one. The what field stays
                // 0, so the countdown branch ignores these messages.
                message.arg1 = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Message message = new Message();
                message.arg1 = 2;
                handler.sendMessage(message);
                errorMsg.toString();
            }
        };

        GenericResponseHandler handler = new GenericResponseHandler(QianbaozhuceActivity.this, loadDatahandler);
        HttpClientUtil.asyncPost(PssUrlConstants.QIANBAOYANZHENGMA, params, handler);
    }

    /**
     * Sends the session id, the typed code as "captchas", the name, the phone and the payment
     * password to the registration endpoint.
     */
    public void getHttpRegist() {
        RequestParams params = new RequestParams();
        params.add("sid", baseApplication.getSessionId());
        params.add("captchas", code.getText().toString());
        params.add("name", name.getText().toString());
        params.add("phone", phone.getText().toString());
        params.add("password", paypwd.getText().toString());
        LoadDatahandler loadDatahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Message message = new Message();
                // The handler compares the string form of obj with "0", "-1" and "1" to pick the
                // outcome.
                message.obj = response.getDataContent();
                message.arg1 = 3;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Message message = new Message();
                // A failure sends arg1 4 with no obj, so the result branch for 3, the only one
                // that reads obj, never sees it.
                message.arg1 = 4;
                handler.sendMessage(message);
                errorMsg.toString();
            }
        };

        GenericResponseHandler handler = new GenericResponseHandler(QianbaozhuceActivity.this, loadDatahandler);
        HttpClientUtil.asyncPost(PssUrlConstants.QIANBAOZHUCEA, params, handler);
    }

    /**
     * Messages come on two separate channels. what == 1 means a countdown tick, and arg1 carries
     * the network result codes. A new Message starts with both fields at 0, so a tick never sets
     * off a result branch and a result never counts down.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Trace: a tick at index 0 moves it to 1, and the label shows 60. At index 59 a tick
            // moves it to 60, and the label shows 1.
            if (msg.what == 1) {
                // index goes from 1 to 60 and the label shows 61 - index, so 60 counts down to 1.
                // At 60 a tick moves index to 61 so the worker stops, and the tick at -1 restores
                // the button.
                if (index < 60 && index != -1) {
                    index++;

                    send.setText("(" + (61 - index) + ")秒后重新发送");
                } else if (index == 60) {
                    index++;
                } else if (index == -1) {
                    send.setText("发送验证码");
                    send.setClickable(true);
                    send.setTextColor(getResources().getColor(R.color.tab_yellow));
                }
            }
            if (msg.arg1 == 1) {

            }

            if (msg.arg1 == 2) {

            }
            if (msg.arg1 == 3) {

                // A result of "0" and a result of "-1" each show a different code error. Any value
                // other than these and "1" shows nothing.
                if ("0".equals(msg.obj.toString())) {
                    CommonTools.showLongToast(QianbaozhuceActivity.this, "验证码错误");
                }
                if ("-1".equals(msg.obj.toString())) {
                    CommonTools.showLongToast(QianbaozhuceActivity.this, "验证码失效");
                }
                if ("1".equals(msg.obj.toString())) {
                    CommonTools.showLongToast(QianbaozhuceActivity.this, "注册成功");
                    // On "1" this screen finishes and QianbaoActivity starts, so back navigation
                    // does not return to the filled-in form.
                    QianbaozhuceActivity.this.finish();
                    Intent intent = new Intent(QianbaozhuceActivity.this,QianbaoActivity.class);
                    startActivity(intent);
                }
            }
            if (msg.arg1 == 4) {

            }

            switch (msg.arg1) {
                case 1:

                    break;
                case 2:

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Runs the same countdown loop as the anonymous worker in the send listener. thread.sleep
     * calls the static Thread.sleep, so it pauses whichever thread is running this code.
     */
    private Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                if (index != -1) {
                    if (index <= 60) {
                        try {
                            thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        index = -1;
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    });

}
