/*
 * Shows one child entry passed in by intent and lets the user approve or delete the task behind
 * it. initViews reads the serialized entity and the taskid extra and fills the text views, and
 * initEvents binds the two buttons. consent posts taskid and BaseApplication.getOuId() to CONSENT,
 * while delete posts only taskid to DELEDE. On success both show a toast, return RESULT_OK and
 * finish; on failure they show the server's message and stay open.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.CpdpeEntivy;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

public class CpdpeActivity extends BaseActivity {

	private TextView qp_name;
	private TextView qp_sex;
	private TextView qp_fmname;
	private TextView qp_phone;
	private TextView qp_bsd;
	private TextView tvTitle;
	private TextView btn_consent;
	private TextView btn_delete;
	/**
	 * initViews overwrites this empty default, and getStringExtra yields null when the caller set
	 * no taskid.
	 */
	private String  taskid = "";
	
	public CpdpeActivity() {
		super(R.layout.activity_cpdpe);
	}

	@Override
	protected void initViews() {
		// The caller must supply the CpdpeEntivy extra, because its getters are called below
		// without a null check.
		CpdpeEntivy entity = (CpdpeEntivy) getIntent().getSerializableExtra("CpdpeEntivy");
		taskid = getIntent().getStringExtra("taskid");
		qp_name = (TextView) findViewById(R.id.qp_name);
		qp_sex = (TextView) findViewById(R.id.qp_sex);
		qp_bsd = (TextView) findViewById(R.id.qp_bsd);
		qp_fmname = (TextView) findViewById(R.id.qp_fmname);
		qp_phone = (TextView) findViewById(R.id.qp_phone);
		btn_consent = (TextView) findViewById(R.id.btn_consent);
		btn_delete = (TextView) findViewById(R.id.btn_delete);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.steration);
		
		qp_name.setText(entity.getChildName());
		// Only the string 1 shows 男 (male), and any other value, null included, shows 女. Calling
		// equals on the literal cannot throw on null.
		if("1".equals(entity.getChildSex())){
			qp_sex.setText("男");
		}else{
			qp_sex.setText("女");
		}
		qp_bsd.setText(DateFormatUtil.stampToDate(entity.getChildBirth()));
		qp_fmname.setText(entity.getNickname());
		qp_phone.setText(entity.getMobile());
	}

	/**
	 * Public View method for android:onClick. It finishes without calling setResult, so a caller
	 * waiting for a result gets RESULT_CANCELED.
	 */
	public void onBackBtn(View view) {
		finish();
	}

	@Override
	protected void initEvents() {
		btn_consent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				consent();
				
			}
		});
		
		btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delete();
				
			}
		});
		
		
	}
	
	/**
	 * Sends taskid and BaseApplication.getOuId() as form parameters. On success it returns
	 * RESULT_OK with an empty intent, so a caller that started this screen for a result learns
	 * that the entry was handled.
	 */
	public void consent(){
		RequestParams params = new RequestParams();
		params.add("taskid",taskid);
		params.add("ouid",BaseApplication.getOuId());
		GenericResponseHandler handler = new GenericResponseHandler(CpdpeActivity.this,
				new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse response) {
						ToastUtil.showShortToast(CpdpeActivity.this, "已同意");
						Intent it = new Intent();
						setResult(Activity.RESULT_OK, it);
						finish();
					} 

					@Override
					public void onFailure(String errCode, String errMessage) {
						ToastUtil.showShortToast(CpdpeActivity.this,errMessage);
					}
				}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.CONSENT, params, handler);
	}
	
	/**
	 * Follows the same flow as consent but posts only taskid, to the DELEDE endpoint. A failure
	 * only shows the server's message, and the screen stays open.
	 */
	public void delete(){
		RequestParams params = new RequestParams();
		params.add("taskid",taskid);
		GenericResponseHandler handler = new GenericResponseHandler(CpdpeActivity.this,
				new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse response) {
						ToastUtil.showShortToast(CpdpeActivity.this, "已删除");
						Intent it = new Intent();
						setResult(Activity.RESULT_OK, it);
						finish();
					} 

					@Override
					public void onFailure(String errCode, String errMessage) {
						ToastUtil.showShortToast(CpdpeActivity.this,errMessage);
					}
				}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.DELEDE, params, handler);
	}
	
	

}
