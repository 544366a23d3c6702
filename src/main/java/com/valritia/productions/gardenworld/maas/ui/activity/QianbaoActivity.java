/*
 * Shows the wallet figures fetched from QIANBAO and opens related screens. getHttpResponse posts
 * the session id. On success it parses the data into qianbao and fills yue and youhuiquan. qianbao
 * is shared with tixian, which forwards its getYue value. The fetch runs from onStart, so the
 * figures are requested again each time the screen becomes visible.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.QianbaoEntitiy;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

/**
 * 钱包：余额和优惠券张数，进入零钱、提现、明细和优惠券
 */
public class QianbaoActivity extends BaseActivity {

    private TextView yue;
    private TextView youhuiquan;
    /**
     * Null until the first successful fetch. Each later success replaces it.
     */
    private QianbaoEntitiy qianbao;

    public QianbaoActivity() {
        super(R.layout.activity_qianbao);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText("钱包");
        yue = (TextView) findViewById(R.id.yue);
        youhuiquan = (TextView) findViewById(R.id.youhuiquan);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void onStart() {
        // 每次回到钱包都重新取余额，提现、发红包之后显示的是最新的
        getHttpResponse();
        super.onStart();
    }

    public void onBackBtn(View v) {
        finish();
    }

    public void lingqian(View v) {
        startActivity(new Intent(this, LooseChangeActivity.class));
    }

    public void tixian(View v) {
        Intent intent = new Intent(this, QianbaotixianxuanzeActivity.class);
        // Before any fetch succeeds, jine is sent as null.
        intent.putExtra("jine", qianbao == null ? null : qianbao.getYue());
        startActivity(intent);
    }

    public void mingxi(View v) {
        startActivity(new Intent(this, QianbaomingxiActivity.class));
    }

    public void youhuiquan(View v) {
        startActivity(new Intent(this, QianbaoyouhuiquanActivity.class));
    }

    private void getHttpResponse() {
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                // fastjson maps the data JSON onto QianbaoEntitiy. The count gets 张 appended, so 3
                // is shown as "3张".
                qianbao = JSON.parseObject(response.getDataContent(), QianbaoEntitiy.class);
                yue.setText(qianbao.getYue());
                youhuiquan.setText(qianbao.getYouhuiquan() + "张");
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // On failure the previous figures and qianbao stay as they were.
                CommonTools.showLongToast(QianbaoActivity.this, errorMsg);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.QIANBAO, params, handler);
    }
}
