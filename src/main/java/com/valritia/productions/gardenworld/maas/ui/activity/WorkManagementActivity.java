/*
 * Menu screen for work management that opens other screens and sizes its images from the screen
 * width. Each public method taking a View starts one screen: the work log, work application, log
 * query, entry query or file management screen. initViews sets the bold title and gives five menu
 * icons and five small left-hand images fixed pixel sizes derived from mScreenWidth.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 工作管理
 */
public class WorkManagementActivity extends BaseActivity {
    private ImageView studentleave;
    private ImageView img_filemanagement;
    private ImageView imgAtdaily;
    private ImageView imgAtmonth;
    private ImageView imgAtfindleave;

    private ImageView imgLeft01;
    private ImageView imgLeft02;
    private ImageView imgLeft03;
    private ImageView imgLeft04;
    private ImageView imgLeft05;

    private TextView tvTitle;

    public WorkManagementActivity() {
        super(R.layout.activity_workmanagement);
    }

    // onBackBtn
    public void onBackBtn(View v) {
        finish();
    }

    /**
     * The method names don't follow the screens they open: attDialy opens the work log, attMonth
     * the work application and attFindleave the log query.
     */
    public void attDialy(View v) {
        startActivity(WorkDiaryActivity.class);
    }

    public void attMonth(View v) {
        startActivity(WorkEntryActivity.class);
    }

    public void attFindleave(View v) {
        startActivity(LogQueryActivity.class);
    }

    public void studentleave(View v) {
        // Builds the Intent here instead of using the startActivity(Class) overload above; no
        // extras are attached.
        Intent intent = new Intent(WorkManagementActivity.this, EntryQueryActivity.class);
        startActivity(intent);
    }


    public void filemanagement(View v) {
        Intent intent = new Intent(WorkManagementActivity.this, FileManagementActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.workmanagement);
        // Fake bold thickens the strokes in the paint, so the title looks bold even if its font
        // has no bold face.
        tvTitle.getPaint().setFakeBoldText(true);


        // 图片自适应
        imgAtdaily = (ImageView) findViewById(R.id.imgAtdaily);
        imgAtmonth = (ImageView) findViewById(R.id.imgAtmonth);
        imgAtfindleave = (ImageView) findViewById(R.id.imgAtfindleave);
        img_filemanagement = (ImageView) findViewById(R.id.img_filemanagement);

        studentleave = (ImageView) findViewById(R.id.studentleave);

        // Square icons one tenth of the screen width: at 1080 px they become 108 by 108. One
        // LayoutParams object is shared by all five views, and its LinearLayout type must match
        // their parent.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(mScreenWidth / 10, mScreenWidth / 10);
        imgAtdaily.setLayoutParams(layoutParams1);
        imgAtmonth.setLayoutParams(layoutParams1);
        imgAtfindleave.setLayoutParams(layoutParams1);
        studentleave.setLayoutParams(layoutParams1);
        img_filemanagement.setLayoutParams(layoutParams1);

        imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
        imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
        imgLeft03 = (ImageView) findViewById(R.id.imgLeft03);
        imgLeft04 = (ImageView) findViewById(R.id.imgLeft04);
        imgLeft05 = (ImageView) findViewById(R.id.imgLeft05);

        // Integer division gives a narrow, taller marker: at 1080 px, 1080/35 rounds down to 30
        // wide and 1080/30 gives 36 tall.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(mScreenWidth / 35,
                mScreenWidth / 30);
        imgLeft01.setLayoutParams(layoutParams2);
        imgLeft02.setLayoutParams(layoutParams2);
        imgLeft03.setLayoutParams(layoutParams2);
        imgLeft04.setLayoutParams(layoutParams2);
        imgLeft05.setLayoutParams(layoutParams2);
    }

    @Override
    protected void initEvents() {
    }
}
