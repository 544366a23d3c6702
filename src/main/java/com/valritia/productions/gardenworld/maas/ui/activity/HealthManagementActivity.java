/*
 * Health-management menu screen. It sets its title, sizes its icons relative to screen width, and
 * opens the morning-inspection or disinfection record screens from its two buttons.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

public class HealthManagementActivity extends BaseActivity {
	private TextView tvTitle;
	private ImageView imgLeft01;
	private ImageView imgLeft02;
	private ImageView imgchenjian;
	private ImageView xiaodujilu;
	public HealthManagementActivity() {
		super(R.layout.activity_healthmanagerment_layout);
	}

	@Override
	protected void initViews() {
		tvTitle=(TextView)findViewById(R.id.tvTitle);
	}

	// -------------------------代码区---------------------------------------
	@Override
	protected void initEvents() {
		// Uses tvTitle, which initViews assigns, so initViews must have run first. The title text
		// is fixed here rather than read from a resource.
		tvTitle.setText("健康管理");
		imgchenjian=(ImageView)findViewById(R.id.imgchenjian);
		xiaodujilu=(ImageView)findViewById(R.id.imgxiaodu);
		// Both icons get the same params object, a square a tenth of the screen width: 108 px on a
		// 1080 px screen. The two left images share params of 1080/35 = 30 by 1080/30 = 36 px.
		LinearLayout.LayoutParams commonTitle=new LinearLayout.LayoutParams(mScreenWidth/10, mScreenWidth/10);
		imgchenjian.setLayoutParams(commonTitle);
		xiaodujilu.setLayoutParams(commonTitle);
		LinearLayout.LayoutParams xiaoduLeft=new LinearLayout.LayoutParams(mScreenWidth/35, mScreenWidth/30);
		imgLeft01=(ImageView)findViewById(R.id.imgLeft01);
		imgLeft02=(ImageView)findViewById(R.id.imgLeft02);
		imgLeft01.setLayoutParams(xiaoduLeft);
		imgLeft02.setLayoutParams(xiaoduLeft);
	}

	public void onBackBtn(View v) {
		finish();
	}
	//晨检按钮
	public void chenjian(View v){
		//跳转 
		Intent intent=new Intent(HealthManagementActivity.this,MorningInspectionRecordActivity.class);
		startActivity(intent);

	}
	//消毒记录按钮
	public void xiaodu(View v){
		//跳转 消毒记录
		Intent intent=new Intent(HealthManagementActivity.this,DisinfectionRecordActivity.class);
		startActivity(intent);

	}
}
