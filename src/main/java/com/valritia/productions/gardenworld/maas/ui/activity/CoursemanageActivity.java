/*
 * Shows the course-management menu, sizing its icons relative to mScreenWidth and opening a
 * different activity from each of six public click handlers. initViews only looks up views and
 * sets their sizes, and initEvents is empty. The handlers have the public void (View) form that
 * android:onClick requires.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.livestreaming.PhoneOnlineRoomListActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

public class CoursemanageActivity extends BaseActivity {
    private ImageView imgLeft01;
    private ImageView imgLeft02;
    private ImageView imgLeft03;
    private ImageView imgLeft04;
    private ImageView imgLeft05;
    private ImageView imgLeft06;
    private ImageView imgPK;
    private ImageView imgZY;
    private ImageView imgCE;
    private ImageView imgclassbeginmanager;
    private ImageView four;
    private ImageView five;
    private TextView tvTitle;
    public CoursemanageActivity() {
        super(R.layout.activity_coursemanage);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(StringUtils.getText(CoursemanageActivity.this, R.string.kechengguanli));
        tvTitle.getPaint().setFakeBoldText(true);
        imgPK = (ImageView) findViewById(R.id.imgCource);
        imgZY = (ImageView) findViewById(R.id.imgHomework);
        imgCE = (ImageView) findViewById(R.id.imgQueryHomework);
        imgclassbeginmanager = (ImageView) findViewById(R.id.imgclassbeginmanager);
        four = (ImageView) findViewById(R.id.four);
        five = (ImageView) findViewById(R.id.five);
        // Square icons one tenth of mScreenWidth per side, using integer division: a value of 1080
        // gives 108 by 108. One params object is shared by all six icons.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(mScreenWidth / 10, mScreenWidth / 10);
        imgPK.setLayoutParams(iconParams);
        imgZY.setLayoutParams(iconParams);
        imgCE.setLayoutParams(iconParams);
        four.setLayoutParams(iconParams);
        five.setLayoutParams(iconParams);
        imgclassbeginmanager.setLayoutParams(iconParams);
        imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
        imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
        imgLeft03 = (ImageView) findViewById(R.id.imgLeft03);
        imgLeft04 = (ImageView) findViewById(R.id.imgLeft04);
        imgLeft05 = (ImageView) findViewById(R.id.imgLeft05);
        imgLeft06 = (ImageView) findViewById(R.id.imgLeft06);
        // The small left images get width mScreenWidth/35 and height mScreenWidth/30, both
        // truncated: with 1080 that is 30 by 36, and one params object serves all six.
        LinearLayout.LayoutParams combox = new LinearLayout.LayoutParams(mScreenWidth / 35, mScreenWidth / 30);
        imgLeft01.setLayoutParams(combox);
        imgLeft02.setLayoutParams(combox);
        imgLeft03.setLayoutParams(combox);
        imgLeft04.setLayoutParams(combox);
        imgLeft05.setLayoutParams(combox);
        imgLeft06.setLayoutParams(combox);
    }

    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void initEvents() {
    }

    /**
     * Each handler from here on passes one activity class to the base class's
     * startActivity(Class), and the View argument is unused.
     */
    public void scheduling(View view) {
        startActivity(CourseArrangementActivity.class);
    }
    public void ArrangementHomeword(View view) {
        startActivity(HomeWorkActivity.class);
    }
    public void queryHomework(View view) {
        startActivity(QueryHomeworkActivity.class);
    }
    public void classbeginmanaer(View view){startActivity(ClassBeginManagerActivity.class);}
    public void zhibo(View view){startActivity(PhoneOnlineRoomListActivity.class);}
    public void berke(View view){startActivity(LessonPreManagerActivity.class);}
}
