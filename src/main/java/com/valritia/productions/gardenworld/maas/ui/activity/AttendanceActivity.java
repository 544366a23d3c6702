/*
 * Menu screen for student attendance: each public method taking a View opens one related screen,
 * and initViews sizes the icons from the screen width. The daily entry passes "data" = "data", so
 * AttDayChildActivity starts on today.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.newinterface.activity.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 *@function 	学生的出勤
 */
public class AttendanceActivity extends BaseActivity {

	private TextView tvTitle;
	private ImageView imgAtdaily, imgAtmonth, imgAtfindleave, studentleave,imgstay,imgchengzhangdangan;// 日出勤，月出勤，请假查询
	private ImageView imgLeft01, imgLeft02, imgLeft03, imgLeft04, imgLeft05, imgLeft06;

	
	public AttendanceActivity(){
		super(R.layout.activity_attendance);
	}
	
	/**
	 * Setting the "data" extra to the literal "data" tells AttDayChildActivity to show today
	 * rather than a given date.
	 */
	public void attDialy(View v) { // 日出勤
		 Intent intent = new Intent(this,AttDayChildActivity.class);
		 intent.putExtra("data", "data");
		 startActivity(intent);
	}

	public void attMonth(View v) { // 月出勤
		startActivity(MonthAttendanceActivity.class);
	}

	public void attFindleave(View v) { // 请假查询
		startActivity(AttendanceFindleaveActivity.class);
	}
	
	public void studentleave(View v) { // 学生请假
		startActivity(new Intent(AttendanceActivity.this, StudentLeave.class));
	}
	
	public void attStay(View v) { // 留校记录
		startActivity(new Intent(AttendanceActivity.this, StudentStayActivity.class));
	}
	
	/**
	 * This entry opens InputAttendanceActivity.
	 */
	public void chengzhangdangan(View v) { // 成长档案
		startActivity(new Intent(AttendanceActivity.this, InputAttendanceActivity.class));
	}

	/**
	 * Back starts MainActivity instead of finishing this screen.
	 */
	public void onBackBtn(View v) {
		startActivity(new Intent(AttendanceActivity.this, MainActivity.class));
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("学生出勤");
		tvTitle.getPaint().setFakeBoldText(true);
		imgAtdaily = (ImageView) findViewById(R.id.imgAtdaily);
		imgAtmonth = (ImageView) findViewById(R.id.imgAtmonth);
		imgAtfindleave = (ImageView) findViewById(R.id.imgAtfindleave);
		studentleave = (ImageView) findViewById(R.id.studentleave);
		imgstay = (ImageView) findViewById(R.id.imgstay);
		imgchengzhangdangan = (ImageView) findViewById(R.id.imgchengzhangdangan);
		// Icons are squares a tenth of mScreenWidth, so 108 by 108 on a 1080-wide screen; one
		// params object is shared by all six.
		LinearLayout.LayoutParams paramimg = new LinearLayout.LayoutParams(mScreenWidth / 10, mScreenWidth / 10);
		imgAtdaily.setLayoutParams(paramimg);
		imgAtmonth.setLayoutParams(paramimg);
		imgAtfindleave.setLayoutParams(paramimg);
		studentleave.setLayoutParams(paramimg);
		imgstay.setLayoutParams(paramimg);
		imgchengzhangdangan.setLayoutParams(paramimg);

		imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
		imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
		imgLeft03 = (ImageView) findViewById(R.id.imgLeft03);
		imgLeft04 = (ImageView) findViewById(R.id.imgLeft04);
		imgLeft05 = (ImageView) findViewById(R.id.imgLeft05);
		imgLeft06 = (ImageView) findViewById(R.id.imgLeft06);
		// Left markers use integer division: on a 1080-wide screen they are 30 wide (1080/35) and
		// 36 high (1080/30).
		LinearLayout.LayoutParams imgparms = new LinearLayout.LayoutParams(mScreenWidth / 35, mScreenWidth / 30);
		imgLeft01.setLayoutParams(imgparms);
		imgLeft02.setLayoutParams(imgparms);
		imgLeft03.setLayoutParams(imgparms);
		imgLeft04.setLayoutParams(imgparms);
		imgLeft05.setLayoutParams(imgparms);
		imgLeft06.setLayoutParams(imgparms);

	}

	/**
	 * No listeners are set in code here.
	 */
	@Override
	protected void initEvents() {

	}
}
