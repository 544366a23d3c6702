/*
 * Presents a second withdrawal form on its own layout but with the same flow as
 * QianbaotixianActivity. The balance comes from the "jine" extra. Name, account and amount are
 * validated against that balance and a 100 to 10000 range, and then a PasswordView collects the
 * pay password. Completing the password posts sid, amt, name, account and password to the same
 * QIANBAOTIXIAN endpoint, and the outcome returns as a Message to the handler field. Amount
 * parsing here is written inline in the watcher and the button listener rather than through a
 * shared helper.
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

public class QianbaotixianweixinActivity extends BaseActivity {
    private TextView tvTitle, yue, quanbu;
    /**
     * The two account fields hold the payee account and payee name that the submit check and the
     * request read; jine holds the amount as typed.
     */
    private EditText jine, zhifubao, zhifubaomingzi;
    private Button btn;//下一步按钮
    private PasswordView pwdView;
    /**
     * Balance parsed once in initView; the watcher, the shortcut and the submit checks all compare
     * against it.
     */
    private float money;

    public QianbaotixianweixinActivity() {
        super(R.layout.activity_qianbaotixianweixin);

    }

    @Override
    protected void initViews() {
        // findViewById must run first, because initView attaches listeners to the fields it sets.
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

    protected void initView() {
        // Each input field hides the password panel when tapped, so the user can return to editing
        // after the panel has opened.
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
        // Without a usable extra the balance is 0 and the shortcut is hidden while keeping its
        // space. Otherwise commas are removed, so "2,000" parses to 2000.0 and the label shows
        // 可用余额2000.0元.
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
                // Empty text resets the label to the black balance text before any parsing is
                // tried.
                if (s.toString().isEmpty() || s.toString() == null) {
                    yue.setText("可用余额" + money + "元");
                    yue.setTextColor(Color.BLACK);
                } else {
                    float amount;
                    try {
                        // Unparseable text such as "-" counts as 0, so the label stays black
                        // rather than the watcher throwing.
                        amount = Float.parseFloat(s.toString());
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                    // Red warning only when the typed amount is strictly above money: with money
                    // 300, "300" stays black and "300.5" turns red.
                    if (money < amount) {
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
                // Fills the amount with the balance as a float string, e.g. "2000.0". The watcher
                // then runs and keeps the label black, since the amount equals money.
                jine.setText(money + "");
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first failing step, in this order: name, account,
                // non-empty amount, balance, range.
                if (zhifubaomingzi.getText().toString().isEmpty() || zhifubaomingzi.getText().toString() == null) {
                    CommonTools.showLongToast(QianbaotixianweixinActivity.this, "请输入收款人姓名");
                    return;
                }
                if (zhifubao.getText().toString().isEmpty() || zhifubao.getText().toString() == null) {
                    CommonTools.showLongToast(QianbaotixianweixinActivity.this, "请输入收款人支付宝账号");
                    return;
                }
                if (jine.getText().toString().isEmpty() || jine.getText().toString() == null) {
                    CommonTools.showLongToast(QianbaotixianweixinActivity.this, "请输入金额");
                    return;
                }
                float amount;
                try {
                    // Parsed again from the current text, so a value filled by the shortcut is
                    // checked the same way as typed input.
                    amount = Float.parseFloat(jine.getText().toString());
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (money < amount) {
                    CommonTools.showLongToast(QianbaotixianweixinActivity.this, "金额已超过可提现余额");
                    return;
                }
                // Inclusive range: with money 20000, an amount of 10000 passes and 10001 gets the
                // range toast. An unparseable amount becomes 0 and also lands here.
                if (amount < 100 || amount > 10000) {
                    CommonTools.showLongToast(QianbaotixianweixinActivity.this, "请在规定范额内转账（100元-10000元）");
                    return;
                }
                // 输入完毕后隐藏键盘
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(jine.getWindowToken(), 0);
                pwdView.getCancelImageView();
                // Opens the password panel only after all checks pass; the request is sent from
                // inputFinish, not from this click.
                pwdView.setVisibility(View.VISIBLE);
                // Both panel listeners are set anew on each valid tap of the button.
                pwdView.setOnFinishInput(new OnPasswordInputFinish() {

                    @Override
                    public void inputFinish() {
                        Log.e("fff", "fff2222222222222222");
                        // Opens the loading dialog first; handleMessage closes it on every
                        // outcome.
                        showLoadingDialog();
                        getHttpResponse();
                    }
                });
                pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes the panel and wipes the entered digits.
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
        // amt carries the field text exactly as shown rather than the parsed float, and password
        // is read from the panel at call time.
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        params.add("amt", jine.getText().toString() + "");
        params.add("name", zhifubaomingzi.getText().toString());
        params.add("account", zhifubao.getText().toString());
        params.add("password", pwdView.getStrPassword());
        // The local name shadows the handler field, so the callbacks must qualify it with
        // QianbaotixianweixinActivity.this.
        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse pss) {
                Log.e("vvv", "vvvv" + pss.getDataContent());
                Log.e("fff", "fff3333333");
                Message message = new Message();
                message.obj = pss.getDataContent();
                // arg1 tells handleMessage the outcome: 1 means success, 2 means failure with the
                // server text in obj.
                message.arg1 = 1;
                QianbaotixianweixinActivity.this.handler.sendMessage(message);
            }

            @Override
            public void onFailure(String code, String msg) {
                Message message = new Message();
                message.arg1 = 2;
                message.obj = msg;
                QianbaotixianweixinActivity.this.handler.sendMessage(message);
                msg.toString();
            }
        });
        HttpClientUtil.asyncPost(PssUrlConstants.QIANBAOTIXIAN, params, handler);
    }

    /**
     * The no-argument constructor binds this Handler to the Looper of the thread creating the
     * activity, so its UI calls run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hiding and clearing the panel and dismissing the dialog happen for every message,
            // whatever arg1 holds.
            pwdView.setVisibility(View.GONE);
            dismissLoadingDialog();
            pwdView.clean();
            switch (msg.arg1) {
                case 1:
                    CommonTools.showLongToast(QianbaotixianweixinActivity.this, "转账成功");
                    // A successful transfer closes the form.
                    finish();
                    break;
                case 2:
                    // The failure text is concatenated with an empty string, so a null message is
                    // shown as "null".
                    CommonTools.showLongToast(QianbaotixianweixinActivity.this, msg.obj + "");
                    break;
                default:
                    break;
            }
        }
    };

}
