/*
 * Shows one sent notice and, beneath it, the pages of people it was sent to, with each one's read
 * state. The intent extras supply the notice itself (title, text, send time, attachment names).
 * getHttpRequest posts a paged query for the recipients, and its callbacks hand the result to
 * mHandler, which fills datas and refreshes MyAdapter. Row 0 of the list is always the notice
 * header. Its attachments go to ResourceAdapter's image grid, and an .mp3 attachment instead
 * becomes a play button run by startAudio and stopAudio. The flag field stops a second request
 * from starting while one is still pending.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.UiThread;

public class MsgDetailActivity extends BaseActivity implements XListView.IXListViewListener {
	private MyAdapter myAdapter;
	private XListView msg_listview;
	private TextView tvTitle, tv_fasong;
	/**
	 * Zero-based page index sent as startpage; load-more raises it and a failed load lowers it
	 * again.
	 */
	private int currentPage = 0;
	private static final int COUNT = 10;
	/**
	 * True from the moment a request is posted until its success or failure callback runs; refresh
	 * and load-more do nothing while it is set.
	 */
	private boolean flag;// 判断列表加载状态
	private String mainId, title, content, urlAudio;
	private List<String> res = new ArrayList<>();
	private long sendTime;
	private ResourceAdapter resAdapter;
	private List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
	private MediaPlayer mediaPlayer;
	/**
	 * True from startAudio until stopAudio releases the player; a tap on the audio row while it is
	 * set only shows a toast.
	 */
	private boolean playermusic = false;

	public MsgDetailActivity() {
		super(R.layout.activity_msgdetail);
	}

	@Override
	protected void initViews() {
		// Reads all five extras from the launching intent, so the caller must put at least an
		// extras bundle on it; res may still be null.
		title = getIntent().getExtras().getString("title");
		content = getIntent().getExtras().getString("content");
		res = getIntent().getExtras().getStringArrayList("res");
		sendTime = getIntent().getExtras().getLong("sendTime");
		mainId = getIntent().getExtras().getString("main_id");

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tv_fasong = (TextView) findViewById(R.id.tv_fasong);
		tvTitle.setText(R.string.news);
		msg_listview = (XListView) findViewById(R.id.msg_listview);
		myAdapter = new MyAdapter();
		msg_listview.setAdapter(myAdapter);
		msg_listview.setXListViewListener(this);

		msg_listview.setPullLoadEnable(true);
		msg_listview.setPullRefreshEnable(true);
		currentPage = 0;
		// The first fetch is page 0 with COUNT (10) rows, sent as the strings "0" and "10".
		getHttpRequest(currentPage + "", COUNT + "");
	}

	@Override
	public void onRefresh() {
		refreshListViewInBackground();
	}

	@UiThread
	void refreshListViewInBackground() {
		if (flag) {
			return;
		}
		// A pull-to-refresh restarts at page 0, so the success handler clears datas before adding
		// the new rows.
		currentPage = 0;
		getHttpRequest(currentPage + "", COUNT + "");// 调用接口
	}

	@Override
	public void onLoadMore() {
		loadMoreInBackground();
	}

	@UiThread
	void loadMoreInBackground() {
		if (flag) {
			return;
		}
		// Load-more asks for the next page; e.g. after pages 0 and 1 have loaded, this sends
		// startpage "2".
		currentPage = currentPage + 1;
		getHttpRequest(currentPage + "", COUNT + "");// 调用接口
	}

	/**
	 * Ends both the refresh and the load-more indicators whichever one was active, and stamps the
	 * refresh text; it is called after success and after failure alike.
	 */
	private void onLoad() {
		// 停止刷新
		msg_listview.stopRefresh();
		msg_listview.stopLoadMore();
		// 设置刷新时间
		msg_listview.setRefreshTime(StringUtils.getText(MsgDetailActivity.this, R.string.refresh));
	}

	/**
	 * 家校消息列表
	 *
	 * @param startpage 开始页
	 * @param count     每页显示
	 */
	private void getHttpRequest(String startpage, String count) {
		// Set before posting so that gestures made while the request is pending are ignored.
		flag = true;
		RequestParams params = new RequestParams();

		params.add("s_id", BaseApplication.getSessionId());
		params.add("main_id", mainId);
		params.add("startpage", startpage);
		params.add("count", count);

		LoadDatahandler mainRespanseHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse response) {
				// Only the arg1 code and the payload go to the handler, which does the list and
				// adapter work; arg1 1 means success.
				Message m0 = new Message();
				m0.arg1 = 1;
				m0.obj = response.getDataContent();
				mHandler.sendMessage(m0);
				// Cleared only after the message is queued, so a new request can start before the
				// handler has applied this page.
				flag = false;
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				Message m1 = new Message();
				// arg1 4 marks failure and carries no payload.
				m1.arg1 = 4;
				mHandler.sendMessage(m1);
				flag = false;
			}
		};
		GenericResponseHandler asyncHandler = new GenericResponseHandler(MsgDetailActivity.this, mainRespanseHandler, true);
		HttpClientUtil.asyncPost(PssUrlConstants.FINDMSGBYMAINID, params, asyncHandler);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case 1:// 加载成功
					// Only a page-0 result replaces the list; later pages are appended, so after
					// pages 0 and 1 datas holds up to 20 rows.
					if (currentPage == 0) datas.clear();
					initData(msg.obj);
					myAdapter.notifyDataSetChanged();
					onLoad();
					break;
				case 4:// 加载失败
					// Steps the page back so the next load-more asks for the same page again; e.g.
					// if page 2 fails, currentPage returns to 1 and the next attempt sends 2.
					if (currentPage > 0) {
						currentPage--;
					}
					onLoad();
					break;
			}
		}
	};

	/**
	 * Parses the payload's text as a JSON array and appends one map per element holding only
	 * RECEIVERNAME, CHILDNAME and SENDSIGN; a null payload adds nothing.
	 */
	public void initData(Object result) {
		if (result == null) return;
		JSONArray jsonArray = JSONArray.parseArray(result.toString());
		for (int j = 0; j < jsonArray.size(); j++) {
			JSONObject jsonObject = jsonArray.getJSONObject(j);
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("RECEIVERNAME", jsonObject.getString("RECEIVERNAME"));
			hashMap.put("CHILDNAME", jsonObject.getString("CHILDNAME"));
			hashMap.put("SENDSIGN", jsonObject.getString("SENDSIGN"));
			datas.add(hashMap);
		}
	}

	/**
	 * Feeds the header's image grid straight from res; each tile loads DOWNLOAD_IMG plus the
	 * attachment name.
	 */
	private class ResourceAdapter extends BaseAdapter {

		public ResourceAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return res == null ? 0 : res.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewItemHolder holder = null;
			if (view == null) {
				view = View.inflate(MsgDetailActivity.this, R.layout.notification_listview_item, null);
				holder = new ViewItemHolder();
				holder.ivMain = (ImageView) view.findViewById(R.id.ivMain);
				// Tiles are a third of the screen wide and a quarter tall, e.g. 360 by 270 px on a
				// 1080 px screen.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth / 3, mScreenWidth / 4);
				holder.ivMain.setLayoutParams(params);
				view.setTag(holder);
			} else {
				holder = (ViewItemHolder) view.getTag();
			}
			// The listener is set again on every bind so that a recycled tile opens the viewer at
			// its current position.
			holder.ivMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<String> lsUrl = new ArrayList<String>();
					// Passes the viewer every attachment as a full URL together with the tapped
					// index, so it can page through them all.
					for (String resId : res) lsUrl.add(PssUrlConstants.DOWNLOAD_IMG + resId);
					Intent mIntent = new Intent(MsgDetailActivity.this, ShowImageViewOne.class);
					mIntent.putExtra("index", position);
					Bundle bundle = new Bundle();
					try {
						bundle.putStringArrayList("lsUrl", lsUrl);//将地址传进去
						mIntent.putExtras(bundle);
						startActivity(mIntent);
					} catch (IndexOutOfBoundsException e) {
					} catch (NullPointerException e) {
					}
				}
			});
			imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + res.get(position), holder.ivMain, options);
			return view;
		}

		class ViewItemHolder {
			ImageView ivMain;
		}
	}

	/**
	 * Row 0 is the notice header and row n shows datas[n-1], so the count is one more than the
	 * recipient count; e.g. 3 recipients give 4 rows, and row 2 shows datas[1].
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size() + 1;
		}

		@Override
		public Object getItem(int i) {
			return 0;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			LayoutInflater inflater = LayoutInflater.from(MsgDetailActivity.this);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_item_msgdetail, null);
				holder.layFirst = (LinearLayout) convertView.findViewById(R.id.layFirst);
				holder.layAudio = (LinearLayout) convertView.findViewById(R.id.layAudio);
				holder.imgAudio = (ImageView) convertView.findViewById(R.id.imgAudio);
				holder.rlOthers = (RelativeLayout) convertView.findViewById(R.id.rlOthers);
				holder.tvSender = (TextView) convertView.findViewById(R.id.tvSender);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				holder.tvEnd = (TextView) convertView.findViewById(R.id.tvEnd);
				holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
				holder.tvReceive = (TextView) convertView.findViewById(R.id.tvReceive);
				holder.gvMuchimg = (UnSlideGridView) convertView.findViewById(R.id.gvMuchimg);
				holder.ivhead = (ImageView) convertView.findViewById(R.id.ivhead);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The header and the recipient layouts share one row layout and swap visibility, so
			// each branch has to set both.
			if (position == 0) {
				holder.layFirst.setVisibility(View.VISIBLE);
				holder.rlOthers.setVisibility(View.GONE);
				holder.tvSender.setText(title);
				holder.tvContent.setText(content);
				// sendTime holds epoch milliseconds from the extras and is shown in the CHINA_TIME
				// format after the send-time label.
				String dateTime = DateFormatUtil.formatDate(new Date(sendTime), CommonEnumConstants.DateFormatEnum.CHINA_TIME);
				holder.tvEnd.setText(StringUtils.getText(MsgDetailActivity.this, R.string.sendtime) + ":\t" + dateTime);
				resAdapter = new ResourceAdapter();
				if (res != null && res.size() != 0) {
					// Checks the last four characters of each name, and the last name ending in
					// ".mp3" becomes urlAudio.
					for (String url : res)
						if (url.substring(url.length() - 4, url.length()).equals(".mp3")) urlAudio = url;
					if (!StringUtils.isEmpty(urlAudio)) {
						// Takes the audio entry out of res so the image grid does not show it as a
						// picture.
						res.remove(urlAudio);
						holder.layAudio.setVisibility(View.VISIBLE);
						holder.layAudio.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (playermusic) CommonTools.showLongToast(MsgDetailActivity.this, StringUtils.getText(MsgDetailActivity.this, R.string.recordingplayback) + "...");
								else startAudio(MsgDetailActivity.this, PssUrlConstants.DOWNLOAD_IMG + urlAudio, false);
							}
						});
					} else holder.layAudio.setVisibility(View.GONE);
					holder.gvMuchimg.setAdapter(resAdapter);
				}
			} else {
				holder.layFirst.setVisibility(View.GONE);
				holder.rlOthers.setVisibility(View.VISIBLE);
				// A non-empty CHILDNAME marks a parent recipient, shown with the parent icon and
				// as "receiver(child的家长)"; otherwise the teacher icon and the receiver name alone
				// are shown.
				if (datas.get(position - 1).containsKey("CHILDNAME") && !StringUtils.isEmpty(datas.get(position - 1).get("CHILDNAME"))) {
					holder.ivhead.setImageResource(R.drawable.msg_parent);
					holder.tvReceive.setText(datas.get(position - 1).get("RECEIVERNAME") + "(" + datas.get(position - 1).get("CHILDNAME") + "的家长)");
				} else {
					holder.ivhead.setImageResource(R.drawable.msg_teacher);
					holder.tvReceive.setText(datas.get(position - 1).get("RECEIVERNAME"));
				}
				String state = datas.get(position - 1).get("SENDSIGN");
				// Only the exact value "SENT" shows green "already read"; any other value shows
				// red "not read".
				if (state.equals("SENT")) {
					holder.tvState.setTextColor(getResources().getColor(R.color.green));
					holder.tvState.setText(R.string.alreadyread);
				} else {
					holder.tvState.setTextColor(getResources().getColor(R.color.red));
					holder.tvState.setText(R.string.notread);
				}
			}
			return convertView;
		}

		class ViewHolder {
			private LinearLayout layFirst;// 列表Item中第一个,消息详情
			private LinearLayout layAudio;// 语音布局
			private ImageView imgAudio;// 语音图标
			private RelativeLayout rlOthers;// 家长信息列表
			private TextView tvSender, tvContent, tvEnd, tvState, tvReceive;
			private UnSlideGridView gvMuchimg;// 显示图片
			private ImageView ivhead;// 左侧小图标
		}
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void onDestroy() {
		// Releases any playing audio before the activity goes away.
		stopAudio();
		super.onDestroy();
	}

	/**
	 * 返回按钮点击事件
	 */
	public void onBackBtn(View view) {
		finish();
	}

	/**
	 * 播放语音，isLocal为true时播放本地文件，否则播放网络地址
	 */
	public void startAudio(Context context, String url, boolean isLocal) {
		// Set first so that further taps are refused while the player prepares; every failure path
		// below calls stopAudio, which clears it again.
		playermusic = true;
		mediaPlayer = new MediaPlayer();
		try {
			if (isLocal) {// 播放本地录音
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepareAsync();
			} else {
				// A remote URL with no network shows a toast and releases the player that was just
				// created, so startAudio then ends without playing.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					CommonTools.showShortToast(context, R.string.networkconnectionnotopen);
					stopAudio();
					return;
				}
				// 播放网络录音
				mediaPlayer.setDataSource(context, Uri.parse(url));
				mediaPlayer.prepareAsync();
			}
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// prepareAsync returns at once; playback only starts in this callback.
					mediaPlayer.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopAudio();
					// Returning false leaves the error unhandled as far as MediaPlayer is
					// concerned; the player has already been released above.
					return false;
				}
			});
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			stopAudio();
		}
	}

	/**
	 * Does nothing when no player exists, so repeated calls from the completion, error and
	 * onDestroy paths are harmless.
	 */
	public void stopAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			playermusic = false;
		}
	}

	//销毁
	public void killAndIntentActivity() {
		// Stops and releases the player like stopAudio, then has AppManager kill this activity.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		AppManager.getInstance().killActivity(this);
	}
}
