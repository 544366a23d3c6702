/*
 * Campus-notice menu with three targets: parents, teachers and principals. Each public handler
 * opens SelecteNotificePersonActivity with a "flag" extra of "child", "teacher" or "leader" that
 * tells it which recipients to offer. initViews sizes the icons relative to the screen width and
 * sets the localized labels.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

public class ManagerSendMsgActivity extends BaseActivity
{
	/** 校园通知 */
	private TextView tvTitle;

	private TextView tvParent;
	private TextView tvTeacher;
	private TextView tvLeader;


	private ImageView imgAtdaily;
	private ImageView imgAtmonth;
	private ImageView ivLeader;

	private ImageView imgLeft01;
	private ImageView imgLeft02;
	private ImageView imgLeft03;



	public ManagerSendMsgActivity()
	{
		super(R.layout.activity_managersendmsg);
	}

	/**
	 * 通知家长
	 * @param v
	 */
	public void phoneParent(View v)
	{
		 // Notifying parents requires at least one class in the application's class list; a null
		 // or empty list shows the noclass toast instead.
		 if(baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0){
			 CommonTools.showShortToast(ManagerSendMsgActivity.this, R.string.noclass);
		  }else {

			 Intent intent=new Intent(this,SelecteNotificePersonActivity.class);
			 intent.putExtra("flag","child") ;
			 startActivity(intent);
	 	}
	}

	/**
	 * 通知老师
	 * @param v
	 */
	public void phoneTeacher(View v)
	{
		// Unlike phoneParent, this opens the picker without checking the class list.
		Intent intent=new Intent(this,SelecteNotificePersonActivity.class);
		intent.putExtra("flag","teacher") ;
		startActivity(intent);
	}

	/**
	 * 校领导
	 */
	public void onLeader(View v)
	{
		Intent intent=new Intent(this,SelecteNotificePersonActivity.class);
		intent.putExtra("flag","leader") ;
		startActivity(intent);

	}
	@Override
	protected void initEvents()
	{
	}

	@Override
	protected void initViews()
	{
		tvTeacher = (TextView) findViewById(R.id.tvTeacher);
		tvParent = (TextView) findViewById(R.id.tvParent);
		tvLeader = (TextView) findViewById(R.id.tvLeader);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// Fake bold draws the title heavier through its Paint without needing a bold typeface.
		tvTitle.getPaint().setFakeBoldText(true);

		imgAtdaily = (ImageView) findViewById(R.id.imgAtdaily);
		imgAtmonth = (ImageView) findViewById(R.id.imgAtmonth);
		ivLeader = (ImageView) findViewById(R.id.ivLeader);
		// All three icons share one square LayoutParams of a tenth of the screen width, e.g. 1080
		// px wide gives 108 x 108.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				mScreenWidth / 10, mScreenWidth / 10);
		imgAtdaily.setLayoutParams(layoutParams);
		imgAtmonth.setLayoutParams(layoutParams);
		ivLeader.setLayoutParams(layoutParams);

		imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
		imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
		imgLeft03 = (ImageView) findViewById(R.id.imgLeft03);
		// The arrow images share one set of params sized by integer division, e.g. 1080 px wide
		// gives 1080/35 = 30 by 1080/30 = 36.
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				mScreenWidth / 35, mScreenWidth / 30);
		imgLeft01.setLayoutParams(layoutParams2);
		imgLeft02.setLayoutParams(layoutParams2);
		imgLeft03.setLayoutParams(layoutParams2);
		

		// Labels are set in code from string resources through StringUtils.getText.
		tvTitle.setText(StringUtils.getText(this, R.string.campusnotice));
		tvTeacher.setText(StringUtils.getText(this, R.string.notifyteacher));
		tvParent.setText(StringUtils.getText(this, R.string.notifyparents));
		tvLeader.setText(StringUtils.getText(this, R.string.noticeoftheprincipal));
	}




	public void onBackBtn(View v)
	{
		this.finish();
	}
}
