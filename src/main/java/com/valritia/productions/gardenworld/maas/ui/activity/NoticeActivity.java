/*
 * Lets the user compose a notice and save it to the server. The user enters a title, start and end
 * time, and content. Start and end times come from a date-time picker. On submit, all four fields
 * must be non-empty. The record is then built and saved on a worker thread. The result is posted
 * to a Handler that shows a toast and, on success, closes the activity. initEvents uses the views
 * bound in initViews, so those views must be bound first.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.ui.view.DateTimePickDialogUtil;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.Date;
import java.util.UUID;

/**
 * 发公告
 */
@SuppressLint("CutPasteId")
public class NoticeActivity extends BaseActivity implements OnClickListener {

	private TextView tvTitle;
	/** 标题 */
	private EditText y_title;
	/** 开始日期 */
	private EditText et_starttime;
	/** 结束日期 */
	private EditText et_endtime;
	/** 内容 */
	private EditText y_other;
	/** 提交按钮 */
	private Button btnOk;

	/**
	 * Text of the start and end fields captured just before their pickers open.
	 */
	private String initStartDateTime;
	private String initEndDateTime;

	public NoticeActivity() {
		super(R.layout.activity_notice);
	}

	@Override
	@SuppressLint("CutPasteId")
	protected void initViews() {

		y_title = (EditText) findViewById(R.id.y_title);
		et_starttime = (EditText) findViewById(R.id.et_starttime);
		et_endtime = (EditText) findViewById(R.id.et_endtime);
		y_other = (EditText) findViewById(R.id.y_other);
		btnOk = (Button) findViewById(R.id.btnOk);

		// 标题
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.announcement);

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				CommonTools.showShortToast(NoticeActivity.this,
						R.string.releasesuccess);
				finish();
			} else if (msg.what == 2) {
				CommonTools.showShortToast(NoticeActivity.this,
						R.string.publishfailure);
			}
		}

	};

	/**
	 * 发布数据到服务器
	 */
	public void sendActivityResourse() {

		// Shown before the thread starts; the failure branch dismisses it, while the success path
		// relies on finish().
		mLoadingDialog = new FlippingLoadingDialog(NoticeActivity.this,
				StringUtils.getText(NoticeActivity.this, R.string.dataprocessing)
						+ ".\t.\t.");
		mLoadingDialog.show();

		new Thread() {

			@Override
			public void run() {
				// The record gets a fresh random UUID as id, the current time as noticetime, and
				// the date fields as raw text; StatusType.New marks it for insertion.
				BindItem item = new BindItem();
				item.put("id", UUID.randomUUID().toString());
				item.put("title", y_title.getText().toString());
				item.put("content", y_other.getText().toString());
				item.put("noticetime", new Date());
				item.put("startdate", et_starttime.getText().toString());
				item.put("enddate", et_endtime.getText().toString());
				item.setStatus(StatusType.New);

				try {
					// Any exception from the save, not only network errors, ends up on the failure
					// path with code 2.
					Webservice.SaveData("pub_notice", item);

					Message msg = new Message();
					msg.what = 1;
					msg.obj = true;
					handler.sendMessage(msg);

				} catch (Exception e) {

					mLoadingDialog.dismiss();

					Message msg = new Message();
					msg.what = 2;
					msg.obj = false;
					handler.sendMessage(msg);
				}

			}
		}.start();
	}

	@Override
	protected void initEvents() {
		et_starttime.setOnClickListener(this);
		et_endtime.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	// 返回
	public void onBackBtn(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.et_starttime) {// 开始时间
			// 获取时间对象
			DateTimePickDialogUtil dateUtil = new DateTimePickDialogUtil(
					NoticeActivity.this, initEndDateTime);
			// The field's current text is saved before the picker opens and written back after the
			// call returns.
			initStartDateTime = et_starttime.getText().toString();
			dateUtil.dateTimePicKDialog(et_starttime);
			et_starttime.setText(initStartDateTime);
		} else if (v.getId() == R.id.et_endtime) {// 结束时间
			DateTimePickDialogUtil dateUtil = new DateTimePickDialogUtil(
					NoticeActivity.this, initEndDateTime);
			initEndDateTime = et_endtime.getText().toString();
			dateUtil.dateTimePicKDialog(et_endtime);
			et_endtime.setText(initEndDateTime);
		} else if (v.getId() == R.id.btnOk) {
			// Checks run in form order, and only the first empty field is reported.
			if (StringUtils.isEmpty(y_title.getText().toString())) {
				ToastUtil.showShortToast(NoticeActivity.this, "请输入标题");
			} else if (StringUtils.isEmpty(et_starttime.getText().toString())) {
				ToastUtil.showShortToast(NoticeActivity.this, "请输入开始时间");
			} else if (StringUtils.isEmpty(et_endtime.getText().toString())) {
				ToastUtil.showShortToast(NoticeActivity.this, "请输入结束时间");
			} else if (StringUtils.isEmpty(y_other.getText().toString())) {
				ToastUtil.showShortToast(NoticeActivity.this, "请输入内容");
			} else {
				sendActivityResourse();
			}
		}
	}

}
