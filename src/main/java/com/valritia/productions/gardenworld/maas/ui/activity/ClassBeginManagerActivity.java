/*
 * Menu screen for class sessions, with two entries. One opens MipcaActivityCapture with the
 * integer extra "Library" set to 4, and the other opens MobileWatchActivity. Both are started with
 * startActivity, so no result returns here and nothing else is kept on this screen.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 上课管理
 */
public class ClassBeginManagerActivity extends BaseActivity{

    private TextView allinoneview, mobilewatch, tvTitle;

    public ClassBeginManagerActivity() {
        super(R.layout.activity_classbeginmanager_layout);
    }

    @Override
    protected void initViews() {
        allinoneview = (TextView) findViewById(R.id.allinoneview);

        mobilewatch = (TextView) findViewById(R.id.mobilewatch);

        tvTitle = (TextView) findViewById(R.id.tvTitle);


    }

    @Override
    protected void initEvents() {
        tvTitle.setText("上课管理");

        allinoneview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(ClassBeginManagerActivity.this, MipcaActivityCapture.class); // 打开摄像头
                // The capture screen reads this "Library" value to pick its behaviour.
                openCameraIntent.putExtra("Library", 4);
                startActivity(openCameraIntent);
            }
        });

        mobilewatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassBeginManagerActivity.this, MobileWatchActivity.class);
                startActivity(intent);
            }
        });

    }

    public void onBackBtn(View v) {
        finish();
    }
}
