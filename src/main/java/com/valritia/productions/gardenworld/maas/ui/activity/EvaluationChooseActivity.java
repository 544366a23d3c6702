/*
 * Menu screen for student evaluation. It sets the title and three option labels, sizes the icons
 * from the inherited mScreenWidth, and opens one of three evaluation screens. The open methods
 * take a View, the form used by layout onClick handlers, and nothing in this class registers them
 * as listeners.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

public class EvaluationChooseActivity extends BaseActivity {
    private TextView tvTitle;
    private ImageView imgAtdaily;
    private ImageView imgAtmonth;
    private ImageView imgCompile;

    private ImageView imgLeft01;
    private ImageView imgLeft02;
    private ImageView imgLeft04;

    private TextView tvTeacher;
    private TextView tvParent;
    private TextView tvCompile;

    public EvaluationChooseActivity() {
        super(R.layout.activity_evaluation_choose);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(StringUtils.getText(this, R.string.studentevaluation));

        tvTeacher = (TextView) findViewById(R.id.tvTeacher);
        tvParent = (TextView) findViewById(R.id.tvParent);
        tvCompile = (TextView) findViewById(R.id.tvCompile);

        // setFakeBoldText makes the title bold by drawing it with the paint rather than by
        // switching the typeface.
        tvTitle.getPaint().setFakeBoldText(true);
        imgAtdaily = (ImageView) findViewById(R.id.imgAtdaily);
        imgAtmonth = (ImageView) findViewById(R.id.imgAtmonth);
        imgCompile = (ImageView) findViewById(R.id.imgCompile);
        // One LayoutParams object makes all three icons square at a tenth of the screen width. On
        // a 1080-pixel screen each icon is 108 by 108.
        android.widget.LinearLayout.LayoutParams imgdaily_parames =
                new android.widget.LinearLayout.LayoutParams(mScreenWidth / 10, mScreenWidth / 10);
        imgAtdaily.setLayoutParams(imgdaily_parames);
        imgAtmonth.setLayoutParams(imgdaily_parames);
        imgCompile.setLayoutParams(imgdaily_parames);

        imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
        imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
        imgLeft04 = (ImageView) findViewById(R.id.imgLeft04);
        // The small left icons are width/35 wide and width/30 tall, with integer division. On a
        // 1080-pixel screen that gives 30 by 36.
        android.widget.LinearLayout.LayoutParams imgleft_parames =
                new android.widget.LinearLayout.LayoutParams(mScreenWidth / 35, mScreenWidth / 30);
        imgLeft01.setLayoutParams(imgleft_parames);
        imgLeft02.setLayoutParams(imgleft_parames);
        imgLeft04.setLayoutParams(imgleft_parames);

        tvTeacher.setText(StringUtils.getText(this, R.string.teachercommenting));
        tvParent.setText(StringUtils.getText(this, R.string.viewcomments));
        tvCompile.setText(StringUtils.getText(this, R.string.reviewproject));
    }

    @Override
    protected void initEvents() {
    }

    /**
     * Each of these three methods only starts its target activity and leaves this menu on the back
     * stack.
     */
    public void phoneParent(View v) {
        Intent intent = new Intent();
        intent.setClass(this, DailyEvaluationChildListActivity.class);
        startActivity(intent);
    }

    public void phoneTeacher(View v) {
        startActivity(new Intent(this, DailyEvaluationEditChildActivity.class));
    }

    public void phoneCompile(View v) {
        startActivity(new Intent(this, DailyEvaluationEditCompileActivity.class));
    }

    /**
     * Back closes the screen through AppManager.killActivity rather than a direct finish().
     */
    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }

}
