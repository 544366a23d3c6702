/*
 * Runs a withdrawal form. It reads the available balance from the "jine" extra of the launching
 * intent, then checks the payee name, account and amount against that balance and a 100 to 10000
 * range before showing a PasswordView for the pay password. When the password is complete,
 * getHttpResponse posts the form to the QIANBAOTIXIAN endpoint. The response callback turns the
 * outcome into a Message for the handler field, which tidies the password panel and loading
 * dialog, then either toasts and finishes or shows the error. The money field is shared by the
 * text watcher, the whole-balance shortcut and the submit checks.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.paypwd.OnPasswordInputFinish;
import com.valritia.productions.gardenworld.maas.ui.paypwd.PasswordView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

/**
 * 钱包提现
 */

public class QianbaotixianActivity extends BaseActivity {
    /**
     * yue is both the balance label and the over-balance warning; quanbu fills the amount field
     * with the whole balance.
     */
    private TextView tvTitle, yue, quanbu;
    private EditText jine, zhifubao, zhifubaomingzi;//金额,支付宝账号,支付宝用户名
    private Button btn;//下一步按钮
    private PasswordView pwdView;
    /**
     * Available balance, set once in initView; every later comparison and the shortcut text read
     * this value, not the intent extra.
     */
    private float money;

    public QianbaotixianActivity() {
        super(R.layout.activity_qianbaotixian);

    }

    @Override
    protected void initViews() {
        // Views must be looked up before initView attaches listeners to them, so these two calls
        // cannot be swapped.
        findViewById();
        initView();
    }

    @Override
    protected void initEvents() {

    }

    protected void findViewById() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        yue = (TextView) findViewById(R.id.yue);
        jine = (EditText) findViewById(R.id.jine);
        zhifubao = (EditText) findViewById(R.id.zhifubao);
        zhifubaomingzi = (EditText) findViewById(R.id.zhifubaomingzi);
        btn = (Button) findViewById(R.id.btn);
        quanbu = (TextView) findViewById(R.id.quanbu);
        pwdView = (PasswordView) findViewById(R.id.pwd_view);
    }

    // 返回
    public void onBackBtn(View view) {
        finish();
    }

    /**
     * Turns the typed amount into a number, mapping any text Float.parseFloat rejects, such as "."
     * or "12a", to 0. The watcher then shows the normal balance, and with a non-negative balance
     * the submit check falls through to the range toast instead of throwing.
     */
    private float parseAmount(String text) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected void initView() {
        // Tapping any of the three input fields hides the password panel, so the form can be
        // edited again after the panel has opened.
        zhifubaomingzi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdView.setVisibility(View.GONE);
            }
        });
        zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdView.setVisibility(View.GONE);
            }
        });
        jine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdView.setVisibility(View.GONE);
            }
        });
        // A missing or empty extra means a balance of 0 and hides the shortcut; INVISIBLE keeps
        // its layout space. Otherwise commas are stripped before parsing, e.g. "1,234.50" becomes
        // 1234.5 and the label reads 可用余额1234.5元.
        if (getIntent().getStringExtra("jine") == null || getIntent().getStringExtra("jine").isEmpty()) {
            money = 0;
            quanbu.setVisibility(View.INVISIBLE);
        } else {
            quanbu.setVisibility(View.VISIBLE);
            money = Float.parseFloat(getIntent().getStringExtra("jine").replace(",", ""));
        }
        tvTitle.setText("提现");
        yue.setText("可用余额" + money + "元");

        jine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. Empty text restores the black balance label, and text above
                // money switches to the red warning, e.g. money 500 with input 600. Input equal to
                // or below money, or unparseable input, shows the balance again.
                if (s.toString().isEmpty() || s.toString() == null) {
                    yue.setText("可用余额" + money + "元");
                    yue.setTextColor(Color.BLACK);
                } else {
                    if (money < parseAmount(s.toString())) {
                        yue.setText("金额已超过可提现余额");
                        yue.setTextColor(Color.RED);
                    } else {
                        yue.setText("可用余额" + money + "元");
                        yue.setTextColor(Color.BLACK);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        quanbu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the balance in Java float form, e.g. 1234.5 or 0.0. This fires the
                // watcher above, and since the value equals money the label stays black.
                jine.setText(money + "");
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure: payee name, payee
                // account, non-empty amount, amount not above money, then the range. With money 50
                // and amount 80 the balance toast appears; with money 5000 and amount 50 the range
                // toast does.
                if (zhifubaomingzi.getText().toString().isEmpty() || zhifubaomingzi.getText().toString() == null) {
                    CommonTools.showLongToast(QianbaotixianActivity.this, "请输入收款人姓名");
                    return;
                }
                if (zhifubao.getText().toString().isEmpty() || zhifubao.getText().toString() == null) {
                    CommonTools.showLongToast(QianbaotixianActivity.this, "请输入收款人支付宝账号");
                    return;
                }
                if (jine.getText().toString().isEmpty() || jine.getText().toString() == null) {
                    CommonTools.showLongToast(QianbaotixianActivity.this, "请输入金额");
                    return;
                }
                if (money < parseAmount(jine.getText().toString())) {
                    CommonTools.showLongToast(QianbaotixianActivity.this, "金额已超过可提现余额");
                    return;
                }
                // Both bounds are inclusive: 100 and 10000 pass, while 99.99 and 10000.01 are
                // refused.
                if (parseAmount(jine.getText().toString()) < 100 || parseAmount(jine.getText().toString()) > 10000) {
                    CommonTools.showLongToast(QianbaotixianActivity.this, "请在规定范额内转账（100元-10000元）");
                    return;
                }
                // 输入完毕后隐藏键盘
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(jine.getWindowToken(), 0);
                pwdView.getCancelImageView();
                // The password panel appears only after every check passes; sending the request
                // waits for the finish callback.
                pwdView.setVisibility(View.VISIBLE);
                // The finish and cancel listeners are attached again on each button tap rather
                // than once in initView.
                pwdView.setOnFinishInput(new OnPasswordInputFinish() {

                    @Override
                    public void inputFinish() {
                        Log.e("fff", "fff2222222222222222");
                        // The loading dialog opens before the request starts; the handler
                        // dismisses it whatever the outcome.
                        showLoadingDialog();
                        getHttpResponse();
                    }
                });
                pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling hides the panel and clears the digits, so the next attempt
                        // starts from an empty password.
                        pwdView.setVisibility(View.GONE);
                        pwdView.clean();
                    }
                });
            }
        });
    }

    // 钱包提现
    public void getHttpResponse() {
        Log.e("fff", "fffvvvvvvvv");
        // The amount is sent as the raw field text rather than the parsed float, e.g. "150.0"
        // after the shortcut with a balance of 150. The result comes back later through the
        // handler field.
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        params.add("amt", jine.getText().toString() + "");
        params.add("name", zhifubaomingzi.getText().toString());
        params.add("account", zhifubao.getText().toString());
        params.add("password", pwdView.getStrPassword());
        // This local variable shadows the handler field, which is why the callbacks below reach
        // the field through QianbaotixianActivity.this.handler.
        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse pss) {
                Log.e("vvv", "vvvv" + pss.getDataContent());
                Log.e("fff", "fff3333333");
                Message message = new Message();
                message.obj = pss.getDataContent();
                // arg1 carries the outcome to handleMessage: 1 for success, 2 for failure with the
                // server message in obj.
                message.arg1 = 1;
                QianbaotixianActivity.this.handler.sendMessage(message);
            }

            @Override
            public void onFailure(String code, String msg) {
                Message message = new Message();
                message.arg1 = 2;
                message.obj = msg;
                QianbaotixianActivity.this.handler.sendMessage(message);
                msg.toString();
            }
        });
        HttpClientUtil.asyncPost(PssUrlConstants.QIANBAOTIXIAN, params, handler);
    }

    /**
     * Built with the no-argument Handler constructor during field initialisation, so it is bound
     * to the Looper of the thread that constructs the activity. handleMessage runs there whichever
     * thread the HTTP callbacks use.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This cleanup runs for every message, before the outcome is looked at: panel hidden,
            // dialog dismissed, password cleared.
            pwdView.setVisibility(View.GONE);
            dismissLoadingDialog();
            pwdView.clean();
            switch (msg.arg1) {
                case 1:
                    CommonTools.showLongToast(QianbaotixianActivity.this, "转账成功");
                    // On success the activity closes and control returns to the screen that
                    // started it.
                    finish();
                    break;
                case 2:
                    // A null message would be shown as "null" because of the string concatenation.
                    CommonTools.showLongToast(QianbaotixianActivity.this, msg.obj + "");
                    break;
                default:
                    break;
            }
        }
    };

}
