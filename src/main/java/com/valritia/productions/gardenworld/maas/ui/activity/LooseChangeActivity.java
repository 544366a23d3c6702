/*
 * Shows the user's coin purse balance, computed as inamt minus outamt from the GIFTLOOSE response,
 * and the bound bank name. The request is sent with the session id each time onStart runs. The
 * parsed LooseChangeEntity is the state both click handlers depend on. The account field opens
 * AccountActitity with the binding value, and the withdraw button opens DepositActivity with the
 * balance as text and the bank name. Both handlers do nothing until a response has arrived.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.LooseChangeEntity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

/**
 *  零钱
 */
public class LooseChangeActivity extends BaseActivity {
    /**零钱（元）*/
    private TextView tv_loose;
    /**提现*/
    private Button tv_withdraw;
    /**绑定的账号*/
    private EditText tv_zhi;

    /**
     * Stays null until the first successful response; set again on every later load.
     */
    LooseChangeEntity looseChangeEntity;
    @Override
    protected void initEvents() {
    }
    public LooseChangeActivity() {
        super(R.layout.activity_loosechange);
    }

    @Override
    protected void initViews() {
        tv_loose=(TextView)findViewById(R.id.tv_loose);
        tv_withdraw=(Button)findViewById(R.id.tv_withdraw);
        tv_zhi=(EditText)findViewById(R.id.tv_zhi);
        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText(R.string.coinpurse);
        tv_zhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before data arrives there is no binding value to pass on, so the click is
                // ignored.
                if (looseChangeEntity == null) return;
                Intent intent=new Intent(LooseChangeActivity.this, AccountActitity.class);
                intent.putExtra("binding",looseChangeEntity.getBinding());
                startActivity(intent);

            }
        });
        tv_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (looseChangeEntity == null) return;
                Intent intent = new Intent(LooseChangeActivity.this,DepositActivity.class);
                // The balance is sent as text, e.g. 50 in and 20 out passes the text of 30.
                intent.putExtra("amt",""+(looseChangeEntity.getInamt()-looseChangeEntity.getOutamt()));
                intent.putExtra("bank",looseChangeEntity.getBankname());
                startActivity(intent);
            }
        });
    }


    public void onBackBtn(View view) {
        this.finish();
    }
    @Override
    protected void onStart() {
        // The request starts before super.onStart; the reply arrives asynchronously, so returning
        // from the deposit or account screen reloads the balance.
        getHttpResponse();
        super.onStart();
    }
    private void getHttpResponse(){
        RequestParams urlParams = new RequestParams();
        urlParams.add("sid", BaseApplication.getSessionId());
        GenericResponseHandler result = new GenericResponseHandler(LooseChangeActivity.this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                looseChangeEntity = JSON.parseObject(response.getDataContent(),LooseChangeEntity.class);
                // Shows the same difference as the withdraw extra, followed by the 元 suffix.
                tv_loose.setText(looseChangeEntity.getInamt()-looseChangeEntity.getOutamt()+ "元");
                // An empty bank name leaves the field's existing text unchanged.
                if (!StringUtils.isEmpty(looseChangeEntity.getBankname())){
                    tv_zhi.setText(StringUtils.getText(LooseChangeActivity.this,R.string.account)+"："+looseChangeEntity.getBankname());
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                CommonTools.showLongToast(LooseChangeActivity.this,errorMessage);
            }
        },true);
        HttpClientUtil.asyncPost(PssUrlConstants.GIFTLOOSE,urlParams,result);
    }
}
