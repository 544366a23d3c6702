/*
 * Shows the url extra. Tapping tv_connect opens MobileWatchActivity with the same url and finishes
 * this page, so going back from there skips the confirmation.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 扫到一体机上的二维码后确认连接：显示一体机的地址（"url"），确认后在手机上选课，课程由一体机播放
 * （MobileWatchActivity 带上这个地址）。
 */
public class ScanCodeVerificationActivity extends BaseActivity {

    private TextView tvTitle, tv_url, tv_connect;
    private String url;

    public ScanCodeVerificationActivity() {
        super(R.layout.activity_scancodeverification);
    }

    @Override
    protected void initViews() {
        // Read once and used both for display and for forwarding, so the address shown is exactly
        // the one passed on.
        url = getIntent().getStringExtra("url");
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tv_url = (TextView) findViewById(R.id.tv_url);
        tv_connect = (TextView) findViewById(R.id.tv_connect);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("上课管理");
        tv_url.setText(url);
        tv_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanCodeVerificationActivity.this, MobileWatchActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                finish();
            }
        });
    }

    public void onBackBtn(View v) {
        finish();
    }
}
