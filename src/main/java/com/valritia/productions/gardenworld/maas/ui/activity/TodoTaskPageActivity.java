/*
 * Lets the user edit a title and web address passed in by the launching screen, then publishes
 * them to the exchange endpoint. initViews fills both fields from the intent extras and decodes
 * the address. initEvents wires a paste button that replaces the address with a completed form of
 * the clipboard text, and a publish button that checks both fields and calls sendCircleinfoToHttp.
 * The request also carries the session id and the exchangeId and taskid extras, and success
 * returns RESULT_OK to the caller and closes the screen.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

public class TodoTaskPageActivity extends BaseActivity {

	private TextView tvTitle;
	private EditText tvtitle;
	private EditText tvcontent;
	private Button button;
	private Button btnOk;
	private ClipboardManager cm;

	public TodoTaskPageActivity() {
		super(R.layout.activity_hairpage_layout);
	}

	@Override
	protected void initViews() {
		tvtitle = (EditText) findViewById(R.id.tvtitle);
		tvcontent = (EditText) findViewById(R.id.tvcontent);

		button = (Button) findViewById(R.id.button);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnOk = (Button) findViewById(R.id.btnOk);

		tvtitle.setText(getIntent().getStringExtra("content"));
		// URLs travel with ':' encoded as '`'
		tvcontent.setText(getIntent().getStringExtra("url").replace("`", ":"));
	}

	@Override
	protected void initEvents() {
		cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		tvTitle.setText("重新发送网页");
		btnOk.setText("发布");

		// Paste handler: a missing clipboard service, null clip text or empty text each show a
		// toast and leave the address field untouched; otherwise the field is overwritten with
		// getCompleteUrl applied to the clipboard text.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cm == null) {
					CommonTools.showLongToast(TodoTaskPageActivity.this, "粘贴板没有内容");
					return;
				}
				if (cm != null) {
					if (cm.getText() != null) {
						if (!StringUtils.isEmpty(cm.getText().toString())) {
							tvcontent.setText(StringUtils.getCompleteUrl(cm.getText().toString()));
						} else {
							CommonTools.showLongToast(TodoTaskPageActivity.this, "没有粘贴到网址");
						}
					} else {
						CommonTools.showLongToast(TodoTaskPageActivity.this, "没有粘贴到网址");
					}
				}
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The title is checked before the address, so when both are empty only the title
				// toast appears and no request is made.
				if (tvtitle.getText().toString().length() == 0) {
					CommonTools.showLongToast(TodoTaskPageActivity.this, "请输入标题");
					return;
				}
				if (tvcontent.getText().toString().length() == 0) {
					CommonTools.showLongToast(TodoTaskPageActivity.this, "请输入网址");
					return;
				}
				String url = StringUtils.getCompleteUrl(tvcontent.getText().toString());

				// An empty result from getCompleteUrl counts as an unusable address: a toast is
				// shown and nothing is sent.
				if (!StringUtils.isEmpty(url)) {
					
					String encodedUrl = url.replace(":", "`");
					sendCircleinfoToHttp(BaseApplication.getSessionId(), getIntent().getStringExtra("exchangeId"), tvtitle.getText().toString(), "html:" + encodedUrl,getIntent().getStringExtra("taskid"));
				} else {

					CommonTools.showLongToast(TodoTaskPageActivity.this, "请输入包含http|ftp|https开头的网址");
				}
			}
		});
	}
	
	public void sendCircleinfoToHttp(String s_id, String exchangeId, String content, String urls, String taskid){
		RequestParams params = new RequestParams();
		
		params.add("s_id", s_id);
		params.add("exchangeId", exchangeId);
		params.add("content", content);
		params.add("urls", urls);
		params.add("taskid", taskid);

		// Success hands RESULT_OK back to the screen that started this one and finishes it;
		// failure only shows a toast, leaving the fields filled so the user can press publish
		// again.
		GenericResponseHandler reponseHandler = new GenericResponseHandler(
				 TodoTaskPageActivity.this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse result) {
						 TodoTaskPageActivity.this.setResult(RESULT_OK, new Intent());
						 TodoTaskPageActivity.this.finish();
					}
					@Override
					public void onFailure(String errco, String errmsg) {
						CommonTools.showLongToast( TodoTaskPageActivity.this, "网址发布失败");
					}
				}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.EXCHANGE, params,reponseHandler);
	}
	
	public void onBackBtn(View view) {
		finish();
	}
}
