/*
 * Shows the parents of the current grade class for the home-school chat and opens a chat with the
 * one tapped. The list is requested once when the views are built, using the session id and the
 * class id. A successful reply is passed through mHandler to initData, which fills the adapter. A
 * failure only shows a toast. The tap handler reads the tapped row from the adapter and sends its
 * appnum, image, name and nickname as the extras that ChatHomeActivity reads.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ChatParent;
import com.valritia.productions.gardenworld.maas.ui.adapter.ChatParentAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

public class ChatParentActivity extends BaseActivity {

	private ListView lvEmp;
	private ChatParentAdapter adapter;

	private TextView tvTitle;

	public ChatParentActivity() {
		super(R.layout.activity_chatparent);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvEmp = (ListView) findViewById(R.id.lvEmp);

		tvTitle.setText(StringUtils.getText(this,
				R.string.homeschoolcommunication));
		adapter = new ChatParentAdapter(this, imageLoader, headOptions);
		lvEmp.setAdapter(adapter);

		// The request is sent once, when the views are set up; there is no reload on this screen.
		getChatEmpRequest();
	}

	@Override
	protected void initEvents() {
		lvEmp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The extra keys must match the ones ChatHomeActivity reads in initViews;
				// parent_appnum also selects which pushed messages it shows.
				Intent intent = new Intent(ChatParentActivity.this,
						ChatHomeActivity.class);
				intent.putExtra("parent_appnum", adapter.getDatas()
						.get(position).getAppnum());
				intent.putExtra("parent_img", adapter.getDatas().get(position)
						.getImg());
				intent.putExtra("parent_name", adapter.getDatas().get(position)
						.getName());
				intent.putExtra("parent_nickname", adapter.getDatas()
						.get(position).getNickname());
				startActivity(intent);
			}
		});
	}

	/**
	 * Get list of parents to chat
	 */
	private void getChatEmpRequest() {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		// The class id comes from the grade class held by the application object, together with
		// the session id under the "s_id" key.
		params.add("gc_id", baseApplication.getGradeClass().getGcId());
		GenericResponseHandler respHandler = new GenericResponseHandler(this,
				new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse response) {
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = response.getDataContent();
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String code, String message) {
						// Failure only shows a toast; the list stays as it was, which is empty on
						// first load.
						CommonTools.showShortToast(ChatParentActivity.this,
								R.string.failedtogetparentlist);
					}
				}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.GET_CHATPARENT,
				params, respHandler);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only arg1 = 1, the success message, is handled; any other value is ignored.
			switch (msg.arg1) {
			case 1:
				initData(msg.obj);
				break;
			}
		};
	};

	private void initData(Object obj) {
		if (obj == null) {
			return;
		}
		JSONArray array = JSONArray.parseArray(obj.toString());
		// An empty array returns before notifyDataSetChanged, leaving the list unchanged.
		if (array.size() == 0) {
			return;
		}
		for (int i = 0; i < array.size(); i++) {
			JSONObject object = array.getJSONObject(i);
			ChatParent chatParent = new ChatParent();
			// Each field falls back to an empty string when its key is absent from the JSON
			// object, so a missing key never leaves a setter unset.
			chatParent
					.setAccId(object.containsKey("acc_id") ? object
							.getString("acc_id") : "");
			chatParent.setName(object.containsKey("name") ? object
					.getString("name") : "");
			chatParent
					.setNickname(object.containsKey("nick_name") ? object
							.getString("nick_name") : "");
			chatParent.setImg(object.containsKey("head") ? object
					.getString("head") : "");
			chatParent.setSex(object.containsKey("sex") ? object
					.getString("sex") : "");
			chatParent.setAppnum(object.containsKey("appnum") ? object
					.getString("appnum") : "");
			chatParent
					.setChildName(object.containsKey("child_name") ? object
							.getString("child_name") : "");
			chatParent.setCount(object.containsKey("count") ? object
					.getString("count") : "");

			// Rows are appended after whatever the adapter already holds; the list is not cleared
			// first.
			adapter.getDatas().add(chatParent);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Return to previous page
	 * 
	 * @param view
	 */
	public void onBackBtn(View view) {
		finish();
	}
}
