/*
 * Shows a screen with two icon entries: one opens HomeVideosActivity and the other opens
 * PhoneOnlineRoomListActivity. initViews sizes the icons from the screen width, and initEvents
 * sets the title text.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.livestreaming.PhoneOnlineRoomListActivity;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * Title: RecordingActivity
 * Description：录像界面
 */
public class RecordingActivity extends BaseActivity{

    private TextView tvTitle;
    private ImageView imgLeft01,imgLeft02;
    private ImageView imgluzhi,imgzhibo;
    public RecordingActivity() {
        super(R.layout.activity_recording);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        imgluzhi = (ImageView) findViewById(R.id.imgluzhi);
        imgzhibo = (ImageView) findViewById(R.id.imgzhibo);
        // Both entry icons share one square size of a tenth of the screen width, e.g. 108 px on a
        // 1080-px screen.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWidth / 10, mScreenWidth / 10);
        imgluzhi.setLayoutParams(lp);
        imgzhibo.setLayoutParams(lp);
        // The small left images are width/35 wide by width/30 tall, e.g. 30 by 36 px on a 1080-px
        // screen.
        LinearLayout.LayoutParams lp04 = new LinearLayout.LayoutParams(mScreenWidth / 35, mScreenWidth / 30);
        imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
        imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
        imgLeft01.setLayoutParams(lp04);
        imgLeft02.setLayoutParams(lp04);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("录制");
    }

    /**
     * Opens HomeVideosActivity without finishing, so back returns here.
     */
    public void luzhi(View view){
        Intent intent = new Intent(this,HomeVideosActivity.class);
        startActivity(intent);
    }
    public void zhibo(View view){
        startActivity(new Intent(this, PhoneOnlineRoomListActivity.class));
    }
    public void onBackBtn(View view) {
        finish();
    }
}
