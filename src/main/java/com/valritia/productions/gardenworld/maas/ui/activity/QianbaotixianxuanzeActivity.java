/*
 * Offers a choice between two withdrawal screens and passes the balance on to whichever the user
 * taps. Each row starts its activity with the same "jine" string that this activity received. A
 * missing extra therefore arrives there as null and is read as a balance of 0.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 提现选择
 */

public class QianbaotixianxuanzeActivity extends BaseActivity {
    public QianbaotixianxuanzeActivity() {
        super(R.layout.activity_qianbaotixianxuanze);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText("提现选择");
        RelativeLayout zhifubaoll = (RelativeLayout) findViewById(R.id.zhifubaoll);
        RelativeLayout weixinll = (RelativeLayout) findViewById(R.id.weixinll);
        // This activity does not finish itself after launching a form, so leaving either
        // withdrawal screen returns here.
        zhifubaoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QianbaotixianxuanzeActivity.this, QianbaotixianActivity.class);
                intent.putExtra("jine", getIntent().getStringExtra("jine"));
                startActivity(intent);
            }
        });
        weixinll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QianbaotixianxuanzeActivity.this, QianbaotixianweixinActivity.class);
                intent.putExtra("jine", getIntent().getStringExtra("jine"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initEvents() {

    }

    // 返回
    public void onBackBtn(View view) {

        // Closing here goes back to the screen that opened the chooser.
        finish();
    }
}
