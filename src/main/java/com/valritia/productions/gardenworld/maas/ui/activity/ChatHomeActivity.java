/*
 * Shows and sends chat messages between the current user and one parent, who is identified by the
 * "parent_appnum" intent extra. History is fetched in pages of COUNT from GET_IMCHAT. Each request
 * sets the static flag, and its callbacks clear it and post to mHandler, which either fills the
 * adapter or rolls back the page counter. Pull-to-refresh loads the next older page. The refresh
 * button restarts from page 0 with a new bestTime. Sent messages are appended locally at once and
 * posted to ADD_IMCHAT. The static ChatReceiver appends pushed messages from that parent through
 * the static list and adapter references.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ChatHomeEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.ChatHomeAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.UiThread;

/**
 * Chat page with a parent
 * 
 */
public class ChatHomeActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * The list, adapter and parent fields are static so the static ChatReceiver can reach the open
	 * chat screen without an instance; onDestroy clears the list and adapter.
	 */
	private static XListView lvChat;
	private static ChatHomeAdapter adapter;// Form adapter
	private TextView tvTitle;// Title bar
	private Button btnOk;
	private Button btnSend;
	private EditText etContent;
	private static String parentAppnum;
	private static String parentImg;
	private static String parentName;
	private static String parentNickname;

	// Variables
	private int currentPage = 0;
	private static final int COUNT = 10;
	/**
	 * True from the start of getChatRequest until either callback runs. While it is set, extra
	 * page loads are skipped and ChatReceiver drops incoming broadcasts.
	 */
	private static boolean flag; // Request in progress, default is false
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Timestamp in dateFormat's pattern taken when the screen opens or is refreshed; page requests
	 * after the first send it as newTime, while page 0 sends "0".
	 */
	private String bestTime = null;

	public ChatHomeActivity() {
		super(R.layout.activity_chathome);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnSend = (Button) findViewById(R.id.btnSend);

		lvChat = (XListView) findViewById(R.id.lvChat);
		etContent = (EditText) findViewById(R.id.etContent);
		// These extras are the keys that ChatParentActivity puts on the intent when a parent row
		// is tapped.
		parentAppnum = getIntent().getStringExtra("parent_appnum");
		parentImg = getIntent().getStringExtra("parent_img");
		parentName = getIntent().getStringExtra("parent_name");
		parentNickname = getIntent().getStringExtra("parent_nickname");

		bestTime = dateFormat.format(new Date());
		btnOk.setText(StringUtils.getText(this, R.string.refresh));
		// The title prefers the real name, then the nickname; if both are empty, the layout's own
		// title text stays.
		if (!StringUtils.isEmpty(parentName)) {
			tvTitle.setText("与" + parentName
					+ "对话");
		} else if (!StringUtils.isEmpty(parentNickname)) {
			tvTitle.setText("与" + parentNickname
					+ "对话");
		}

		adapter = new ChatHomeAdapter(this, imageLoader, headOptions);
		lvChat.setAdapter(adapter);

		lvChat.setXListViewListener(this);
		lvChat.setPullLoadEnable(false);
		lvChat.setPullRefreshEnable(true);

		lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		btnSend.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				if (StringUtils.isEmpty(etContent.getText().toString())) {
					CommonTools.showShortToast(ChatHomeActivity.this,
							R.string.cannotemptycontent);
				} else {
					// The message is added to the list immediately with tag 0, the own-message
					// tag, before the server answers. A failed send only shows a toast and leaves
					// the row in place.
					addChatRequest(etContent.getText().toString());
					ChatHomeEntity entity = new ChatHomeEntity();
					entity.setContent(etContent.getText().toString());
					entity.setTime(new Date());
					entity.setEmpHead(baseApplication.getUserHeadImg());// Self
					entity.setTag(0);
					adapter.getDatas().add(entity);
					adapter.notifyDataSetChanged();
					// Selecting the position equal to the item count scrolls the list to its end
					// so the new message is visible.
					lvChat.setSelection(adapter.getDatas().size());
					etContent.setText("");
				}
			}
		});

		// refresh events
		btnOk.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting to page 0 makes mHandler clear the list when the reply arrives, so the
				// first page replaces the old rows instead of adding to them.
				currentPage = 0;
				bestTime = dateFormat.format(new Date());
				getChatRequest("0", COUNT + "", "0");
			}
		});

		currentPage = 0;
		getChatRequest(currentPage + "", COUNT + "", "0");
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void onDestroy() {
		// Only the instance that owns the current static list clears it. An older instance
		// destroyed after a newer one opened leaves the newer screen's list and adapter in place.
		if (lvChat != null && lvChat.getContext() == this) {
			lvChat = null;
			adapter = null;
		}
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Pull-down refresh fetches the next older page rather than reloading; pull-up loading is
		// disabled, so onLoadMore is left empty.
		loadMoreInBackground();
	}

	@Override
	public void onLoadMore() {
	}

	@UiThread
	public void loadMoreInBackground() {
		if (flag) {
			return;
		}
		// The page number is advanced before the response, and a failure steps it back.
		currentPage = currentPage + 1;
		// For example, with currentPage at 0 the request asks for page "1" of "10" items at
		// bestTime; a failure in mHandler sets it back to 0.
		getChatRequest(currentPage + "", COUNT + "", bestTime);
	}

	private void onLoad() {
		lvChat.stopRefresh();
		// Stops the pull-to-refresh spinner; the refresh-time label is set to the "refresh"
		// string, not to an actual time.
		lvChat.setRefreshTime(StringUtils.getText(this, R.string.refresh));
	}

	private void getChatRequest(String start, String count, String newTime) {
		// Set before the asynchronous post so a second pull-to-refresh or a broadcast arriving
		// meanwhile sees the request as in progress.
		flag = true;
		RequestParams params = new RequestParams();
		params.add("sid", BaseApplication.getSessionId());
		params.add("parentId", parentAppnum);
		params.add("newTime", newTime);
		params.add("startpage", start);
		params.add("count", count);
		GenericResponseHandler respHandler = new GenericResponseHandler(this,
				new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse response) {
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = response.getDataContent();
						mHandler.sendMessage(msg);
						flag = false;
					}

					@Override
					public void onFailure(String code, String message) {
						Message msg = new Message();
						msg.arg1 = 0;
						mHandler.sendMessage(msg);
						flag = false;
					}
				}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.GET_IMCHAT, params, respHandler);
	}

	private void addChatRequest(String content) {
		RequestParams params = new RequestParams();
		params.add("sid", BaseApplication.getSessionId());
		params.add("parentId", parentAppnum);
		params.add("content", content);
		GenericResponseHandler respHandler = new GenericResponseHandler(this,
				new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse response) {
						CommonTools.showShortToast(ChatHomeActivity.this,
								R.string.sendsuccess);
					}

					@Override
					public void onFailure(String code, String message) {
						CommonTools.showShortToast(ChatHomeActivity.this,
								R.string.failinsend);
					}
				}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.ADD_IMCHAT,
				params, respHandler);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int count = 0;
			// The adapter is null after onDestroy, so a reply that arrives after the screen closes
			// is ignored.
			if (adapter == null) {
				return;
			}
			switch (msg.arg1) {
			case 1:
				onLoad();
				if (currentPage == 0) {
					adapter.getDatas().clear();
					adapter.notifyDataSetChanged();
				}
				// Because initData prepends rows, selecting position count moves the view to about
				// where the newly loaded older rows end.
				count = initData(msg.obj);
				if (count > 0) {
					adapter.notifyDataSetChanged();
					lvChat.setSelection(count);
				}

				break;
			case 0:
				onLoad();
				// The page is stepped back only above 0, which undoes the increment from
				// loadMoreInBackground; a failed page-0 load keeps page 0.
				if (currentPage > 0) {
					currentPage = currentPage - 1;
				}
				break;
			}
		};
	};

	/**
	 * Display Data
	 */
	public int initData(Object data) {
		if (data == null)
			return 0;
		// The data is expected to be a JSON array of message objects with upper-case keys.
		JSONArray jsonArray = JSONArray.parseArray(data.toString());
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			ChatHomeEntity entity = new ChatHomeEntity();

			entity.setId(object.getString("ID"));
			entity.setTag(object.getInteger("TAG"));
			entity.setEmpId(object.getString("EMP_ID"));
			entity.setParentId(object.getString("PARENT_ID"));
			entity.setTime(object.getDate("TIME"));
			entity.setContent(object.getString("CONTENT"));

			if (entity.getTag() == 0) {
				entity.setEmpHead(baseApplication.getUserHeadImg());
			} else {
				entity.setParentHead(parentImg);
			}
			// Each row is inserted at index 0, so the array order is reversed above the existing
			// rows; for example, [a, b, c] becomes c, b, a, followed by the older contents.
			adapter.getDatas().add(0, entity);
		}
		// Returns the number of parsed rows, or 0 for null data, and mHandler uses it to decide
		// whether to notify and where to scroll.
		return jsonArray.size();
	}

	/**
	 * Return last activity
	 * 
	 * @param view
	 */
	public void onBackBtn(View view) {
		finish();
	}

	// Receive messages from service, how to display messages
	public static class ChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context mContext, Intent it) {
			// Only the "chatmaas" action is handled, and nothing is shown while a history load is
			// in progress or when no chat screen adapter exists.
			if (it.getAction().equals("chatmaas")) {
				if (!flag) {
					if (adapter != null) {
						String content = it.getStringExtra("content");
						String time = it.getStringExtra("time");
						String accEmpId = it.getStringExtra("accEmpId");
						// Messages from any account other than the parent in the open chat are
						// ignored.
						if (!accEmpId.equals(ChatHomeActivity.parentAppnum)) { // no match
							return;
						}
						long longtime = 0;
						try {
							// The time extra is read as epoch milliseconds; if parsing fails,
							// longtime stays 0 and the message shows the epoch date.
							longtime = Long.parseLong(time);
						} catch (Exception e) {
						}
						ChatHomeEntity entity = new ChatHomeEntity();

						// Tag 1 marks the row as a message from the parent, so it uses the
						// parent's head image, and it is appended at the end like a sent message.
						entity.setTag(1);
						entity.setParentId(accEmpId);
						entity.setTime(new Date(longtime));
						entity.setContent(content);
						entity.setParentHead(parentImg);
						adapter.getDatas().add(entity);
						adapter.notifyDataSetChanged();
						lvChat.setSelection(adapter.getDatas().size());

					}
				}
			}
		}

	}
}
