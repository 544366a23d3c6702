/*
 * Lets the signed-in user change their password and hands the new password back to the caller on
 * success. The confirm button checks for a network connection and then validates the three fields
 * locally. Only input that passes every check starts a background thread, which sends request
 * "200" and reports back to the main-thread handler. A message with what=1 means success: the
 * handler returns the trimmed new password in the result intent under "password" and closes the
 * screen. A message with what=2 carries the exception text, which is shown as a long toast.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.CryptoTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.HashMap;
import java.util.Map;

/**修改密码
 * 需要注意一下，新的密码不能与原有密码相同
 * */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText old_pw=null;//旧密码
	private EditText new_pw=null;//新密码
	private EditText new_pw_s=null;//再次确认新密码
	private Button confirm=null;//确定
	private Button cancel=null;//取消
	
	/**
	 * Created in initEvents, in the same main-thread call that attaches the click listeners, so it
	 * exists before any confirm click can start the worker thread that posts to it.
	 */
	private Handler handler;//主线程的handler
	private static final String TAG = "ChangePasswordActivity";
	private TextView tvTitle;

	public ChangePasswordActivity() {
		super(R.layout.activity_changepassword);
	}


	/**
	 * Back-button handler; it closes the screen through AppManager.killActivity, while the cancel
	 * button calls finish() directly.
	 */
	public void onBackBtn(View view) {
		AppManager.getInstance().killActivity(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.confirm) {
			// The network check runs before any field validation, so with no connection the user
			// only sees the retry toast, even if fields are empty.
			if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
			confirm(v);
			}else{
				CommonTools.showShortToast(ChangePasswordActivity.this, R.string.pleasetryagain);
			}
		} else if (id == R.id.cancel) {
			finish();
		}
	}
	
	@Override
	protected void initViews() {
		old_pw=(EditText) findViewById(R.id.old_pw);
	    new_pw=(EditText) findViewById(R.id.new_pw);
		confirm=(Button) findViewById(R.id.confirm);
		cancel=(Button) findViewById(R.id.cancel);
		new_pw_s=(EditText)findViewById(R.id.new_pw_s);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("修改密码");

		// 按钮
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT);
		confirm.setLayoutParams(params);
		params.leftMargin = 10;
		cancel.setLayoutParams(params);
	}

	@Override
	protected void initEvents() {
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);

		handler = new Handler() {

			public void handleMessage(Message msg) {

				// what=1 is sent only after Webservice.request returns without throwing; msg.obj
				// holds the response's other-data string, which this branch does not read.
				if (msg.what == 1) {
					CommonTools.showShortToast(ChangePasswordActivity.this,
							R.string.congratulationschangepasswordsuccessfully);
					Intent intent = new Intent();
					// The password is read again from the field at this point rather than from the
					// value that was submitted, so the caller gets whatever the field holds now,
					// trimmed.
					intent.putExtra("password",
							new_pw.getText().toString().trim());
					setResult(RESULT_OK, intent);
					ChangePasswordActivity.this.finish();
				} else if(msg.what==2) {
					// what=2 carries e.getMessage() from the worker thread's catch block.
					CommonTools.showLongToast(
							ChangePasswordActivity.this,(String) msg.obj);
				}
			}
		};
		
	}
	
	/**
	 * 确认
	 */
	public void confirm(View source) {
		// All three values are trimmed, so input that is only spaces counts as empty and
		// surrounding spaces are never sent.
		final String oldpw=old_pw.getText().toString().trim();
		final String newpw=new_pw.getText().toString().trim();
		final String s2=new_pw_s.getText().toString().trim();
			
			//判断原始密码，新密码和再次输入新密码的输入框是否为空
			if(oldpw.length() != 0&& newpw.length()!=0&&s2.length()!=0) {
					//确保新的密码和旧的密码不一样
					if(newpw.equals(oldpw)){
						CommonTools.showShortToast(
								ChangePasswordActivity.this, R.string.thenewpasswordcannotbethesameastheoriginalpassword);
					}else {
						if(s2.equals(newpw)){
							//两次输入一致，到服务器验证并修改密码
						new Thread() {//请求服务器，成功发送消息1，失败发送消息2
							String str = null;
							WebserviceResponse response = null;
							public void run() {
								// Any exception from building the map, encoding or the request
								// lands in the catch block below and becomes a what=2 message
								// instead of a success.
								try{
									Map<String, Object> submitDataMap = new HashMap<String, Object>();
									submitDataMap.put("userid", baseApplication.getUserId_2());
									// Both passwords go through CryptoTools.encode before being
									// put in the request map; the user id comes from the
									// application object.
									submitDataMap.put("oldpass", CryptoTools.encode(oldpw));
									submitDataMap.put("newpass", CryptoTools.encode(newpw));

									response = Webservice.request(
											"200", submitDataMap);
								str = response.getConcreteOtherDataObject();
								Message m = new Message();
								m.what = 1;
								m.obj = str;
								handler.sendMessage(m);
						}catch(Exception e){
							Message m=new Message();
							m.what=2;
							m.obj=e.getMessage();
							handler.sendMessage(m);
							}
						}
					}.start();	
					}else{
						CommonTools.showShortToast(ChangePasswordActivity.this, R.string.thetwonewpasswordentryisdifferentpleasereenter);
					}
				}
			}else{
				CommonTools.showShortToast(ChangePasswordActivity.this,
						R.string.pleaseentertheoriginalpasswordnewpasswordandconfirmpassword);
			}
	}
}
