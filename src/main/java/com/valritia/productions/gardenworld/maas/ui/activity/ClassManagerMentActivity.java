/*
 * Shows the class-management menu as a set of icon entries, each with a click handler that starts
 * one other activity and passes no data in the intent. The layout is handed to BaseActivity
 * through the constructor. initViews binds the icons and sizes them against the inherited
 * mScreenWidth, and initEvents fills in the title.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 班级管理
 *
 */
public class ClassManagerMentActivity extends BaseActivity {

    private ImageView imgAtdaily;//学生日考勤
    private ImageView imgAtmonth;//学生月考勤
    private ImageView imgkaihutongji,//开户统计
            imgunbind,//手机解绑
            imgxueshengkaika,//学生开卡
            imgchengzhangdangan;//成长档案
    /**
     * Small images beside the six entries, all sized by one shared params object in initViews.
     */
    private ImageView imgLeft01, imgLeft02, imgLeft03, imgLeft04, imgLeft05, imgLeft06;
    private TextView tvTitle;
    public ClassManagerMentActivity() {
        super(R.layout.activity_calssmanagerment);
    }

    /**
     * Closes this screen only; this and the handlers below use the public void name(View) form
     * that an android:onClick attribute in the layout requires.
     */
    public void onBackBtn(View view) {
        finish();
    }

    /**
     * 学生考勤管理
     *
     * @param view
     */
    public void phoneTeacher(View view) {
        startActivity(new Intent(ClassManagerMentActivity.this, StudentManagerMentActivity.class));
    }

    /**
     * 转班管理
     *
     * @param view
     */
    public void phoneParent(View view) {
        startActivity(new Intent(ClassManagerMentActivity.this,TurnClassManagerMentActivity.class));
    }

    /**
     * 手机解绑
     *
     * @param view
     */
    public void phoneUnbundle(View view) {
        startActivity(new Intent(ClassManagerMentActivity.this, PhoneUnbundleActivity.class));
    }

    /**
     * 开户统计
     * @param view
     */
    public void kaihu(View view){
        startActivity(new Intent(ClassManagerMentActivity.this, StatisticClassActivity.class));
    }

    /**
     * 学生开卡
     * @param view
     */
    public void xueshengkaika(View view){
        startActivity(new Intent(ClassManagerMentActivity.this,TheCardManagementActivity.class));
    }

    /**
     * 成长档案
     * @param view
     */
    public void chengzhangdangan(View view){
        // Opens InputAttendanceActivity, following the same plain-intent pattern as the other
        // entries.
        startActivity(new Intent(ClassManagerMentActivity.this, InputAttendanceActivity.class));
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        imgAtdaily = (ImageView) findViewById(R.id.imgAtdaily);
        imgkaihutongji = (ImageView) findViewById(R.id.imgkaihutongji);
        imgAtmonth = (ImageView) findViewById(R.id.imgAtmonth);
        imgunbind = (ImageView) findViewById(R.id.imgunbind);
        imgxueshengkaika = (ImageView)findViewById(R.id.imgxueshengkaika);
        imgchengzhangdangan = (ImageView)findViewById(R.id.imgchengzhangdangan);
        // Icons are square, a tenth of the screen width in pixels: at 1080 wide each is 108 by
        // 108. The views must be bound first, since findViewById returns null for an id it cannot
        // find and setLayoutParams on that would throw.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                mScreenWidth/10,mScreenWidth/10);
        imgAtdaily.setLayoutParams(layoutParams);
        imgAtmonth.setLayoutParams(layoutParams);
        imgunbind.setLayoutParams(layoutParams);
        imgkaihutongji.setLayoutParams(layoutParams);
        imgxueshengkaika.setLayoutParams(layoutParams);
        imgchengzhangdangan.setLayoutParams(layoutParams);
        // Integer division truncates: at 1080 wide the arrows get 1080/35 = 30 wide and 1080/30 =
        // 36 high, so they are slightly taller than wide.
        LinearLayout.LayoutParams layoutParams02 = new LinearLayout.LayoutParams(
                mScreenWidth/35, mScreenWidth / 30);
        imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
        imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
        imgLeft03 = (ImageView) findViewById(R.id.imgLeft03);
        imgLeft04 = (ImageView) findViewById(R.id.imgLeft04);
        imgLeft05 = (ImageView) findViewById(R.id.imgLeft05);
        imgLeft06 = (ImageView) findViewById(R.id.imgLeft06);
        // One params object is shared by all six images, so changing it later would resize every
        // arrow.
        imgLeft01.setLayoutParams(layoutParams02);
        imgLeft02.setLayoutParams(layoutParams02);
        imgLeft03.setLayoutParams(layoutParams02);
        imgLeft04.setLayoutParams(layoutParams02);
        imgLeft05.setLayoutParams(layoutParams02);
        imgLeft06.setLayoutParams(layoutParams02);
    }

    @Override
    protected void initEvents() {
        // Relies on tvTitle already being bound by initViews; the title text comes from a string
        // resource through StringUtils.
        tvTitle.setText(StringUtils.getText(this, R.string.classmanagement));
    }
}
