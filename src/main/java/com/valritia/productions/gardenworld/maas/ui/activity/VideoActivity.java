/*
 * Shows a list of video channels fetched by an asynchronous POST, and opens an HLS player for the
 * channel the user taps. The response reaches the UI through mHandler: arg1 0 hides the main
 * layout, while arg1 1 passes the response list to initDate, which flattens each group's channel
 * list into the shared datas field, and initListView then refreshes the adapter and installs the
 * click handler. The adapter, the click handler and filterData all read datas, and selectIndex
 * carries the player's start position from the tap to the player launch. A playable channel with a
 * stored url starts the player at once; one without a url goes through three chained requests
 * (qequestData, requestData2, qequestCookieData), each started only from the previous one's
 * success case, before the player opens with the returned stream. A successful return from the
 * player reloads the list.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.VideoEntity;
import com.valritia.productions.gardenworld.maas.okhttp3.exception.OkHttpException;
import com.valritia.productions.gardenworld.maas.okhttp3.listener.DisposeDataListener;
import com.valritia.productions.gardenworld.maas.okhttp3.request.RequestCenter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.exo.PlayerHlsActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.common.JsonUtil;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class VideoActivity extends BaseActivity {

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ListView lvVideo;
	private MainAdapter adapter;
	private LinearLayout layMain;
	private TextView tvTitle, tvvTime;
	private Button btnOk;
	private ImageView ivError;
	/**
	 * Flat list of channel maps built by initDate; rows, click positions and filterData all index
	 * into it, so its order is the row order.
	 */
	private List<Map<String, Object>> datas;
	/**
	 * Position of the tapped channel within the playable-only list sent to the player; written by
	 * filterData and by the click handler, read when the player intent is built.
	 */
	private int selectIndex = 0;
	float unitprice = 0;
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread creating
	 * the activity; getHttpResponse's callbacks post here with arg1 0 for failure and 1 for
	 * success.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case 0:
					layMain.setVisibility(View.GONE);
					break;
				case 1:
					// A null result, or one whose string form is empty, counts as a failed load,
					// and the list keeps whatever rows it already had.
					if (msg.obj == null || StringUtils.isEmpty(msg.obj + "")) {
						CommonTools.showLongToast(VideoActivity.this, StringUtils.getText(VideoActivity.this, R.string.failedtogetdata));
					} else {

						List<Object> data = (List<Object>) msg.obj;
						// An empty channel list hides the main layout and returns before datas is
						// touched, so previously loaded rows stay in the adapter.
						if (data == null || data.size() == 0) {
							layMain.setVisibility(View.GONE);
							return;
						}

						// initDate must fill datas before initListView calls notifyDataSetChanged,
						// or the list would redraw stale rows.
						initDate(data);
						initListView();
					}

					break;
			}
		}
	};

	public VideoActivity() {
		super(R.layout.activity_video);

	}

	@Override
	protected void initViews() {
		// findViewById must run first because initView writes to tvTitle and lvVideo.
		findViewById();
		initView();
	}

	@Override
	protected void initEvents() {
	}

	protected void findViewById() {
		lvVideo = (ListView) findViewById(R.id.lvVideo);
		layMain = (LinearLayout) findViewById(R.id.layMain);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvvTime = (TextView) findViewById(R.id.tvvTime);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setVisibility(View.INVISIBLE);
	}

	protected void initView() {
		tvTitle.setText(StringUtils.getText(VideoActivity.this, R.string.classonline));

		// datas and the adapter exist before the request starts, so the list has a backing list to
		// draw and the response has one to fill.
		datas = new ArrayList<Map<String, Object>>();
		adapter = new MainAdapter();
		lvVideo.setAdapter(adapter);

		getHttpResponse();


	}

	public void initDate(List<Object> data) {
		// Clearing first makes each reload replace the rows instead of appending; the maps added
		// are the response's own maps, edited in place.
		datas.clear();

		for (Map<String, Object> maps : (List<Map<String, Object>>) (List) data) {

			// Each top-level entry holds a "channel" list, and every channel in it gets that
			// entry's openTimes text and state, so channels of one group share them.
			for (Map<String, Object> map : (List<Map<String, Object>>) maps.get("channel")) {
				String openTime = (String) maps.get("openTimes");
				String temp = StringUtils.getText(VideoActivity.this, R.string.openinghours);

				if (!StringUtils.isEmpty(openTime)) {
					// Drops the first character and puts each comma-separated part on its own line
					// after the openinghours label; for example ",08:00-10:00,14:00-16:00" becomes
					// the label followed by "08:00-10:00", then "14:00-16:00" on the next line.
					openTime = openTime.substring(1, openTime.length());
					// This local array shadows the datas field only inside this block; the add
					// below still goes to the field.
					String[] datas = openTime.split(",");
					for (int j = 0; j < datas.length; j++) {
						if (j == 0) {
							temp += datas[j];
						} else {
							temp += "\n" + datas[j];
						}

					}
				} else {
					// Groups with no opening times show the videooff text instead.
					temp = StringUtils.getText(VideoActivity.this, R.string.videooff);
				}
				map.put("openTimes", temp);
				map.put("state", maps.get("state"));
				datas.add(map);
			}
		}
	}

	public void initListView() {
		adapter.notifyDataSetChanged();

		lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// position indexes datas directly because the adapter builds its rows from the
				// same list in the same order.
				Map<String, Object> map = datas.get(position);

				// Only a channel whose state is "1" and whose online value is "1" can play; other
				// states get the opening-time toast and offline channels a separate toast.
				if (map.get("state").equals("1")) {
					if (map.containsKey("online") && map.get("online") != null && map.get("online").equals("1")) {
						String url = (String) map.get("url");
						if(!StringUtils.isEmpty(url)){
							String[] strings={url};
							String[] strings2={"m3u8"};
							// filterData both builds the playable-only list sent as JSON and sets
							// selectIndex to this url's place in it.
							List<Map<String, Object>> listdata = filterData(datas, url);
							Intent intent=PlayerHlsActivity.newIntent(VideoActivity.this)
									.putExtra("uri_list", strings)
									.putExtra("extension_list", strings2)
									.setAction("com.google.android.exoplayer.demo.action.VIEW_LIST");
							intent.putExtra("uri_data_extra", JSON.toJSONString(listdata));
							intent.putExtra("uri_select_index", selectIndex);
							// Request code 1 is what onActivityResult checks before reloading the
							// list.
							startActivityForResult(intent, 1);
						}else {
							// No stream address yet: request one from the device
							selectIndex = filterData(datas.subList(0, position), "").size();
							// The same timestamp is passed through the whole request chain.
							qequestData((String) map.get("sn"), new Date().getTime(), (String) map.get("snpass"));
						}
					} else {
						CommonTools.showShortToast(VideoActivity.this,R.string.Thedeviceisofflinepleasechecktheequipmentandtheclient);
					}
				} else {
					CommonTools.showLongToast(VideoActivity.this, StringUtils.getText(VideoActivity.this, R.string.openvideotime));
				}
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the player started with request code 1 shows its optional msg extra
		// and reloads the channel list.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String msg = data.getStringExtra("msg");
				if (!StringUtils.isEmpty(msg)) {
					CommonTools.showLongToast(this, msg);
				}

				getHttpResponse();
			}
		}
	}

	public void getHttpResponse() {

		// Without a network the main layout is hidden and no request is made.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

			RequestParams params = new RequestParams();

			params.add("s_id", BaseApplication.getSessionId());
			params.add("gc_id", baseApplication.getGradeClass().getGcId());
			params.add("ouid", BaseApplication.getOuId());

			GenericResponseHandler handler = new GenericResponseHandler(this,
					new LoadDatahandler() {
						@Override
						public void onFailure(String message, String message1) {
							// Both callbacks post to mHandler instead of touching views here.
							Message msg = new Message();
							msg.arg1 = 0;
							mHandler.sendMessage(msg);
						}

						@Override
						public void onSuccess(PssGenericResponse response) {
							Message msg = new Message();
							msg.arg1 = 1;
							msg.obj = response.getConcreteDataObject();
							mHandler.sendMessage(msg);
						}
					});

			HttpClientUtil.asyncPost(PssUrlConstants.VIDEO_ALLCHANNEL, params,
					handler);

		} else {
			layMain.setVisibility(View.GONE);
		}
	}

	/**
	 * 返回
	 */
	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}


	/**
	 * Renders one row per entry of datas with the list_item_schoolvideo layout, reusing recycled
	 * rows through a Holder kept in the view tag.
	 */
	class MainAdapter extends BaseAdapter {

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int postion, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(VideoActivity.this).inflate(
						R.layout.list_item_schoolvideo, null);
				holder = new Holder();
				holder.tvChannelName = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				holder.ivMain = (ImageView) convertView.findViewById(R.id.ivMain);
				holder.tvOnline = (TextView) convertView.findViewById(R.id.tvOnline);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Map<String, Object> map = datas.get(postion);

			// The bjzx_bg2 background marks a channel that is both in state "1" and online "1";
			// every other combination gets bjzx_bg1.
			if (map.get("state").equals("1")) {
				if (map.containsKey("online") && map.get("online") != null && map.get("online").equals("1")) {
					holder.ivMain.setBackgroundResource(R.drawable.bjzx_bg2);
				} else {
					holder.ivMain.setBackgroundResource(R.drawable.bjzx_bg1);
				}
			} else {
				holder.ivMain.setBackgroundResource(R.drawable.bjzx_bg1);
			}
			// The online label depends only on the online value, so a channel outside its open
			// state can still read online.
			if (map.containsKey("online") && map.get("online") != null && map.get("online").equals("1")) {
				holder.tvOnline.setText(StringUtils.getText(VideoActivity.this, R.string.online));
			} else {
				holder.tvOnline.setText(StringUtils.getText(VideoActivity.this, R.string.offline));
			}


			holder.tvChannelName.setText((String) map.get("name"));

			holder.tvDate.setText((String) map.get("openTimes"));

			return convertView;
		}

		class Holder {
			TextView tvChannelName, tvDate, tvOnline;
			ImageView ivMain;
		}
	}

	// Keeps the playable channels and records the index of the one with the given url
	private List<Map<String, Object>> filterData(List<Map<String, Object>> datas, String url) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// j counts playable channels only until the match, so selectIndex becomes the matching
		// channel's position in the returned list; with no match selectIndex keeps its previous
		// value. Example: rows [A playable, B offline, C playable with url X] and url X give [A,
		// C] and selectIndex 1.
		int j = 0;
		boolean searching = true;
		for (int i = 0; i < datas.size(); i++) {
			Map<String, Object> map = datas.get(i);
			// "1".equals is used for online so a missing online key just skips the row.
			if (map.get("state").equals("1") && "1".equals(map.get("online"))) {
				data.add(map);
				if (searching) {
					if (url.equals(map.get("url"))) {
						selectIndex = j;
						searching = false;
					}
					j++;
				}
			}
		}
		return data;
	}

	private void qequestData(final String sn, final Long time, final String snpass){
		// First step of the chain: errorCode 0 and 528 end it (528 with an error toast), 1201
		// moves on to requestData2 with the device password, and any other code shows the server
		// message.
		RequestCenter.droplet(new DisposeDataListener() {

			@Override
			public void onSuccess(Object jsonobj) {
				Integer errorCode = JsonUtil.getErrorCode(jsonobj,"errorCode");
				String message = JsonUtil.getErrorMessages(jsonobj);
				switch (errorCode){
					case 0:
						break;
					case 528:
						CommonTools.showLongToast(VideoActivity.this, "获取摄像头出错");
						break;
					case 1201:
						// Arguments are reordered here: requestData2 takes the password before the
						// time.
						requestData2(sn, snpass, time);
						break;
					default:
						CommonTools.showLongToast(VideoActivity.this, message);
						break;
				}
			}

			@Override
			public void onFailure(Object reasonObj) {
				// The failure object is cast to OkHttpException to read its message.
				OkHttpException okHttpException = (OkHttpException) reasonObj;
				CommonTools.showLongToast(VideoActivity.this,okHttpException.getEmsg());
			}
		}, sn, String.valueOf(time));
	}

	public void requestData2(final String sn, final String psw, final Long time){
		// Second step: 0 continues to qequestCookieData with the same sn and time, 1200 shows a
		// password-failure toast, and other codes show the server message.
		RequestCenter.API_LIVE2(new DisposeDataListener() {
			@Override
			public void onSuccess(Object jsonobj) {
				Integer errorCode = JsonUtil.getErrorCode(jsonobj,"errorCode");
				String message = JsonUtil.getErrorMessages(jsonobj);

				switch (errorCode){
					case 1200:
						CommonTools.showLongToast(VideoActivity.this, "验证密码失败");
						break;
					case 0:
						qequestCookieData(sn, time, psw);
						break;
					default:
						CommonTools.showLongToast(VideoActivity.this, message);
						break;
				}

			}

			@Override
			public void onFailure(Object reasonObj) {
				OkHttpException okHttpException = (OkHttpException) reasonObj;
				CommonTools.showLongToast(VideoActivity.this,okHttpException.getEmsg());
			}
		}, sn, psw,String.valueOf(time));
	}

	private void qequestCookieData(final String sn, final Long time, final String snpass){
		RequestCenter.dropletCookie(new DisposeDataListener() {
			@Override
			public void onSuccess(Object jsonobj) {
				Integer errorCode = JsonUtil.getErrorCode(jsonobj,"errorCode");
				String message = JsonUtil.getErrorMessages(jsonobj);
				switch (errorCode){
					case 0:
						// The whole response is parsed as a VideoEntity; only a non-empty HLS
						// address in its play info opens the player, otherwise nothing happens.
						VideoEntity videoEntity = JSONObject.parseObject(jsonobj.toString(),VideoEntity.class);
						if(!StringUtils.isEmpty(videoEntity.getPlayInfo().getHls())){
							String[] strings={videoEntity.getPlayInfo().getHls()};
							String[] strings2={"m3u8"};
							// If no row's url equals the returned HLS address, filterData leaves
							// selectIndex at the value set when the row was tapped.
							List<Map<String, Object>> listdata = filterData(datas, videoEntity.getPlayInfo().getHls());
							Intent intent=PlayerHlsActivity.newIntent(VideoActivity.this)
									.putExtra("uri_list", strings)
									.putExtra("extension_list", strings2)
									.setAction("com.google.android.exoplayer.demo.action.VIEW_LIST");
							intent.putExtra("uri_data_extra", JSON.toJSONString(listdata));
							intent.putExtra("uri_select_index", selectIndex);
							startActivityForResult(intent, 1);
						}
						break;
					// 1201 ends the chain here without a message.
					case 1201:
						break;
					default:
						CommonTools.showLongToast(VideoActivity.this, message);
						break;
				}
			}

			@Override
			public void onFailure(Object reasonObj) {
				OkHttpException okHttpException = (OkHttpException) reasonObj;
				CommonTools.showLongToast(VideoActivity.this,okHttpException.getEmsg());
			}
		}, sn, String.valueOf(time));
	}

}
