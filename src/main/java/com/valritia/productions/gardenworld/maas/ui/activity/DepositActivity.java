/*
 * Withdrawal screen. It shows the available amount and payout account passed in the intent extras,
 * checks that an amount was typed, then posts the session id and amount to the withdraw endpoint.
 * On success it shows a toast and closes; on failure it shows the server's message and stays open.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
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
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

/**
 * 零钱提现：可提现金额（"amt"）和收款账号（"bank"）由零钱页面传入，提现到已绑定的账号
 */
public class DepositActivity extends BaseActivity {

    private EditText et_amt;

    public DepositActivity() {
        super(R.layout.activity_deposit);
    }

    /**
     * Fills the views once at creation; an empty bank extra shows a prompt to enter an account
     * instead.
     */
    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.withdraw);
        ((TextView) findViewById(R.id.tv_amt)).setText(getIntent().getStringExtra("amt") + "元");
        ((TextView) findViewById(R.id.tv_bank)).setText(StringUtils.isEmpty(getIntent().getStringExtra("bank"))
                ? StringUtils.getText(this, R.string.pleaseenteraccount) : getIntent().getStringExtra("bank"));
        et_amt = (EditText) findViewById(R.id.et_amt);
    }

    @Override
    protected void initEvents() {
        ((Button) findViewById(R.id.bt_withdraw)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the client neither checks the number's format
                // nor compares it with the available amount.
                if (StringUtils.isEmpty(et_amt.getText().toString())) {
                    CommonTools.showShortToast(DepositActivity.this, "请输入提现金额");
                } else {
                    getHttpResponse();
                }
            }
        });
    }

    /**
     * Closes the screen without submitting.
     */
    public void onBackBtn(View view) {
        finish();
    }

    private void getHttpResponse() {
        RequestParams params = new RequestParams();
        // Sends the current session id with the amount exactly as typed.
        params.add("sid", BaseApplication.getSessionId());
        params.add("amt", et_amt.getText().toString());
        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                CommonTools.showShortToast(DepositActivity.this, R.string.submitsuccess);
                finish();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // The server's errorMsg is shown as given, in a long toast.
                CommonTools.showLongToast(DepositActivity.this, errorMsg);
            }
        }, true);
        // Returns immediately; one of the two callbacks above runs when the response arrives.
        HttpClientUtil.asyncPost(PssUrlConstants.WITHDRAW, params, handler);
    }
}
