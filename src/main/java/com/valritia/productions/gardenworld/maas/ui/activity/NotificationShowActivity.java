/*
 * Shows one notification's details, taken either from values in the launching intent or fetched
 * from the server by id. afterGetIntent picks the path from the "flag" extra. For flag 1 it fills
 * the views straight from the extras. For flag 2 it cancels the status-bar entry and posts a find
 * request; the result reaches mHandler as message 4, or 0 on failure. Attachments are split into
 * one ".mp3" path, played on tap through startAudio, and image paths kept in res for
 * ResourceAdapter. While audio plays, AnimationThread cycles the voice icon through mHandler
 * messages 1 to 3, and stopAudio or killAndIntentActivity tear the player and the thread down.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valritia.productions.gardenworld.maas.entity.FragmentOneInfo;
import com.valritia.productions.gardenworld.maas.entity.NotificationEntity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationShowActivity extends BaseActivity {
	private UnSlideGridView unGridView;
	/**
	 * Image attachment paths, relative to PssUrlConstants.DOWNLOAD_IMG; it must exist before
	 * afterGetIntent runs, because both fill paths append to it.
	 */
	private ArrayList<String> res;
	private TextView tvTitle, tvSender, tvContent, tvEnd, tvtime, tv_fa;
	private Button btnOk;
	private ImageView imgAudio;
	private LinearLayout layAudio;
	private Bitmap voiceBitmap, voiceBitmap1, voiceBitmap2;// 语音动画图片
	/**
	 * Next icon frame, 1 to 3; written by AnimationThread and by the handler, always under the
	 * activity's own lock.
	 */
	private int counting;// 语音动画图片切换
	private AnimationThread animationThread = null;// 语音动画线程
	/**
	 * Path of the audio attachment; when several end in ".mp3" the last one wins, and empty means
	 * the audio row stays hidden.
	 */
	String urlAudio = "";
	private ResourceAdapter resAdapter;
	private MediaPlayer mediaPlayer;// 语音文件播放
	/**
	 * True from startAudio until stopAudio releases a player; while it is true, taps on the audio
	 * row only show a toast.
	 */
	private boolean playermusic = false;

	/**
	 * Built with the no-argument constructor, so it runs on the thread that creates the activity;
	 * background callbacks reach the views only through it. It dispatches on arg1: 1 and 2 are
	 * animation frames, 3 resets the icon, 4 carries the server's notice data, and 0 is a failed
	 * lookup.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				imgAudio.setImageBitmap(voiceBitmap1);
				break;
			case 2:
				imgAudio.setImageBitmap(voiceBitmap2);
				break;
			// 停止播放
			case 3:
				imgAudio.setImageBitmap(voiceBitmap);
				synchronized (NotificationShowActivity.this) {
					// Set under the same lock AnimationThread uses, so the next frame it sends
					// restarts at 1, matching the idle icon just shown.
					counting = 1;
				}
				break;
			// 查找通知消息
			case 4:
				// initData gives null for a missing or empty JSON object, and then the screen
				// closes instead of showing blank fields.
				NotificationEntity notice = initData(msg.obj);
				if (notice == null) {
					killAndIntentActivity();
					return;
				}
				tvSender.setText(notice.getTitle());
				tvContent.setText(notice.getContent());
				String dateString = DateFormatUtil.formatDate(new Date(
						notice.getNotificationDate()),
						CommonEnumConstants.DateFormatEnum.CHINA_TIME);
				tvEnd.setText(StringUtils.getText(NotificationShowActivity.this,
						R.string.to)
						+ notice.getReceivername()
						+ StringUtils.getText(NotificationShowActivity.this,
								R.string.teacher)
						+ "\n"
						+ dateString);
				if (notice.getRes() != null) {
					// An entry whose last four characters are ".mp3" (case-sensitive) becomes
					// urlAudio, and every other entry is appended to res. For example,
					// ["x.jpg","y.mp3"] gives res=["x.jpg"] and urlAudio="y.mp3".
					for (String string : notice.getRes()) {
						// 判定是否为音频文件
						if (string.substring(string.length() - 4,
								string.length()).equals(".mp3")) {
							urlAudio = string;
						} else {
							res.add(string);
						}
					}
					if (!StringUtils.isEmpty(urlAudio)) {
						layAudio.setVisibility(View.VISIBLE);
						layAudio.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 判定是否正在播放
								if (playermusic) {
									String str = StringUtils.getText(
											NotificationShowActivity.this,
											R.string.recordingplayback)
											+ "...";
									CommonTools.showLongToast(
											NotificationShowActivity.this, str);
								} else {
									// 加载网络语音文件
									startAudio(NotificationShowActivity.this,
											PssUrlConstants.DOWNLOAD_IMG
													+ urlAudio, false);
								}
							}
						});
					} else {
						layAudio.setVisibility(View.GONE);
					}
				}
				// Runs even when the notice has no attachments, so the grid always reflects res.
				resAdapter.notifyDataSetChanged();
				// 判断是否更新状态
				if (!StringUtils.isEmpty(notice.getSendSign())
						&& (notice.getSendSign().equals("0") || notice
								.getSendSign().equals("1"))) {
					// sendSign "0" or "1" comes from initData's mapping of UNSEND and SENDING.
					// Only those two post the status update; "2" skips it.
					getHttpRquestForUpdate(notice.getMainId(),
							notice.getId() + "");
				}
				break;
			// 查找失败
			case 0:
				killAndIntentActivity();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Layout id handed to the BaseActivity constructor.
	 */
	public NotificationShowActivity() {
		super(R.layout.activity_notification_show);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * stopAudio gets null here, which releases the player and the thread but skips resetting the
	 * icon.
	 */
	@Override
	protected void onDestroy() {
		// 停止播放音频和动画线程
		stopAudio(null);
		super.onDestroy();
	}

	/**
	 * Binds every view field; initViews calls it first, because all later steps write to these
	 * fields.
	 */
	public void findViewById() {
		unGridView = (UnSlideGridView) findViewById(R.id.gvMuchimg);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvSender = (TextView) findViewById(R.id.tvSender);
		tvContent = (TextView) findViewById(R.id.tvContent);
		layAudio = (LinearLayout) findViewById(R.id.layAudio);
		imgAudio = (ImageView) findViewById(R.id.imgAudio);
		tvEnd = (TextView) findViewById(R.id.tvEnd);
		tvtime = (TextView) findViewById(R.id.tvtime);
		tv_fa = (TextView) findViewById(R.id.tv_fa);
		btnOk = (Button) findViewById(R.id.btnOk);
	}

	@Override
	protected void initViews() {
		// Order matters: views, bitmaps, res and the adapter must all exist before afterGetIntent,
		// which fills res and calls notifyDataSetChanged.
		findViewById();
		tvTitle.setText(R.string.noticedetails);
		btnOk.setText(R.string.forward);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Opens the compose screen with no extras; the flag 1 path leaves title, content,
				// images and audio in FragmentOneInfo's static fields.
				Intent intent = new Intent(NotificationShowActivity.this,
						ManagerSendMsgActivity.class);
				startActivity(intent);
			}
		});
		voiceBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.audio_voice);
		voiceBitmap1 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.audio_voice1);
		voiceBitmap2 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.audio_voice2);
		res = new ArrayList<String>();
		// 加载数据
		resAdapter = new ResourceAdapter();
		unGridView.setAdapter(resAdapter);
		afterGetIntent();
	}

	@Override
	protected void initEvents() {

	}

	/**
	 * 返回按钮处理事件
	 * 
	 * @param view
	 */
	public void onBackBtn(View view) {
		// Clears the FragmentOneInfo flag that the flag 1 path sets to true.
		FragmentOneInfo.flag = false;
		killAndIntentActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键处理逻辑
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FragmentOneInfo.flag = false;
			killAndIntentActivity();
			// Returning true consumes the back key, so only killAndIntentActivity closes the
			// screen; other keys return false without reaching super.
			return true;
		}
		return false;
	}

	/**
	 * 获取传递数据
	 */
	public void afterGetIntent() {
		// Without a "flag" extra the value is 0, and the screen closes at once.
		switch (getIntent().getIntExtra("flag", 0)) {
		case 0:
			killAndIntentActivity();
			break;
		case 1:
			tvSender.setText(getIntent().getExtras().getString("title"));
			tvContent.setText(getIntent().getExtras().getString("content"));
			String dateString = DateFormatUtil.formatDate(new Date(getIntent()
					.getExtras().getLong("notification_date")),
					CommonEnumConstants.DateFormatEnum.CHINA_TIME);
			// Unlike the server path, tvEnd gets the receiver, the teacher text and ":", while the
			// date goes to tvtime and the sender to tv_fa.
			tvEnd.setText(getIntent().getExtras().getString("receiver")
					+ StringUtils.getText(this, R.string.teacher) + ":");
			tv_fa.setText(getIntent().getExtras().getString("sender"));
			tvtime.setText(dateString);
			// Attachment splitting and the FragmentOneInfo fields are only set when the intent
			// carries a "res" key.
			if (getIntent().getExtras().containsKey("res")) {
				List<String> liststring = getIntent().getExtras()
						.getStringArrayList("res");
				if (liststring != null) {
					for (String string : liststring) {
						// 判定是否为音频文件
						if (string.substring(string.length() - 4,
								string.length()).equals(".mp3")) {
							urlAudio = string;
						} else {
							res.add(string);
						}
					}
				}
				if (!StringUtils.isEmpty(urlAudio)) {
					layAudio.setVisibility(View.VISIBLE);
					layAudio.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 判定是否正在播放
							if (playermusic) {
								String str = StringUtils.getText(
										NotificationShowActivity.this,
										R.string.recordingplayback)
										+ "...";
								CommonTools.showLongToast(
										NotificationShowActivity.this, str);
							} else {
								// 加载网络语音文件
								startAudio(NotificationShowActivity.this,
										PssUrlConstants.DOWNLOAD_IMG
												+ urlAudio, false);
							}
						}
					});
				} else {
					layAudio.setVisibility(View.GONE);
				}
				FragmentOneInfo.title = getIntent().getExtras().getString(
						"title");
				FragmentOneInfo.content = getIntent().getExtras().getString(
						"content");
				// Stores the same list object as res, not a copy.
				FragmentOneInfo.res = res;
				FragmentOneInfo.audioRes = urlAudio;
				FragmentOneInfo.flag = true;
				resAdapter.notifyDataSetChanged();
			}
			// The status update uses the string extras "main_id" and "notifice_id" under the same
			// "0" or "1" rule as the server path.
			String string = getIntent().getExtras().getString("send_sign");
			if (!StringUtils.isEmpty(string)) {
				if (string.equals("0") || string.equals("1")) {
					getHttpRquestForUpdate(getIntent().getExtras().getString(
							"main_id"), getIntent().getExtras().getString(
							"notifice_id"));
				}
			}
			break;
		case 2:
			// -1 marks a missing "notificationid"; otherwise that status-bar entry is cancelled
			// before the lookup.
			int notificationid = getIntent().getIntExtra("notificationid", -1);
			if(notificationid!=-1){
				NotificationManager nMgr = (NotificationManager) 
						getSystemService(Context.NOTIFICATION_SERVICE); 
				nMgr.cancel(notificationid);
			}
			// The lookup id comes from the separate extra "notification_id".
			getHttpRquestForFind(getIntent().getStringExtra("notification_id"),
					getIntent().getStringExtra("refmessage"));
			break;
		default:
			break;
		}

	}

	/**
	 * Stops and releases any player, signals the animation thread to stop, returns RESULT_OK with
	 * the launching intent to the caller, then closes the activity through AppManager.
	 */
	public void killAndIntentActivity() {
		// 停止播放音频
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (animationThread != null) {
			animationThread.setRunning(false);
		}
		setResult(RESULT_OK, getIntent());
		AppManager.getInstance().killActivity(NotificationShowActivity.this);
	}

	/**
	 * 更新消息状态
	 */
	public void getHttpRquestForUpdate(String id,String detail_id) {
		// The first argument goes to "main_id" and the second to "detail_id"; "child_id" is sent
		// empty. Both outcomes are ignored.
		final RequestParams requestParams = new RequestParams();
		requestParams.add("sid", BaseApplication.getSessionId());
		requestParams.add("child_id", "");
		requestParams.add("detail_id", detail_id);
		requestParams.add("main_id", id);
		// 接口回调响应
		GenericResponseHandler handler = new GenericResponseHandler(this,
				new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse response) {
					}

					@Override
					public void onFailure(String errorcode, String msg) {
						
					}
				}, false);
		HttpClientUtil.asyncPost(PssUrlConstants.UPDATESTATENOTIFICE,
				requestParams, handler);
	}

	/**
	 * 根据id查找消息信息
	 */
	public void getHttpRquestForFind(String id,String refmessage) {
		final RequestParams requestParams = new RequestParams();
		// This request names the session parameter "s_id", while the update request uses "sid".
		requestParams.add("s_id", BaseApplication.getSessionId());
		requestParams.add("detail_id", id);
		// 接口回调响应
		GenericResponseHandler handler = new GenericResponseHandler(this,
				new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse response) {
						// Network callbacks never touch views; they post to mHandler, with the
						// response data as obj under arg1 4, or arg1 0 on failure.
						Message msg = new Message();
						msg.arg1 = 4;
						msg.obj = response.getDataContent();
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String errorcode, String msg) {
						Message messageMsg = new Message();
						messageMsg.arg1 = 0;
						mHandler.sendMessage(messageMsg);
					}
				}, false);
		HttpClientUtil.asyncPost(PssUrlConstants.FINDNOTIFICATIONBYID,
				requestParams, handler);
	}

	/**
	 * 初始化数据
	 */
	private NotificationEntity initData(Object object) {
		if (object == null)
			return null;
		// The object's toString is parsed as a fastjson object with upper-case keys, except for
		// "res".
		JSONObject jsonObj = JSONObject.parseObject(object.toString());
		if (jsonObj.size() == 0)
			return null;
		NotificationEntity item = new NotificationEntity();
		item.setId(jsonObj.getString("ID"));
		item.setContent(jsonObj.getString("CONTENT"));
		item.setChildId(jsonObj.getString("CHILD_ID"));
		item.setReceiver(jsonObj.getString("RECEIVER"));
		item.setSender(jsonObj.getString("SENDER"));
		item.setImType(jsonObj.getString("IMTYPE"));
		item.setReceivername(jsonObj.getString("RECEIVERNAME"));
		item.setMainId(jsonObj.getString("MAIN_ID"));

		// SENDSIGN "UNSEND" maps to "0" and "SENDING" to "1"; any other value maps to "2".
		if (jsonObj.getString("SENDSIGN").equals("UNSEND")) {
			item.setSendSign("0");
		} else if (jsonObj.getString("SENDSIGN").equals("SENDING")) {
			item.setSendSign("1");
		} else {
			item.setSendSign("2");
		}
		// SENTTIME is read as a Date and stored as epoch milliseconds, which the handler turns
		// back into a Date for formatting.
		item.setNotificationDate(jsonObj.getDate("SENTTIME").getTime());
		item.setTitle(jsonObj.getString("SUBJECT"));
		// "res" is an array of objects, each giving its path under "file"; for example,
		// [{"file":"a.jpg"}] becomes ["a.jpg"].
		if (jsonObj.containsKey("res")) {
			ArrayList<String> ls = new ArrayList<String>();
			JSONArray array = jsonObj.getJSONArray("res");
			for (int i = 0; i < array.size(); i++) {
				String Res = array.getJSONObject(i).getString("file");
				ls.add(Res);
			}
			item.setRes(ls);
		}
		return item;
	}

	/**
	 * 开始播放多媒体
	 * 
	 * @param context
	 * @param voicePath
	 * @param islocal
	 */
	public void startAudio(Context context, String voicePath, boolean islocal) {
		// The flag and the animation start before any check, so every failed start goes through
		// stopAudio to reset both.
		playermusic = true;
		animationWidget();
		// A new player per start; prepareAsync returns at once, and the prepared listener starts
		// playback.
		mediaPlayer = new MediaPlayer();
		try {
			if (islocal) {
				mediaPlayer.setDataSource(voicePath);
				mediaPlayer.prepareAsync();
			} else {
				boolean network = NetworkUtils.isNetworkAvailable(context);
				if (network) {
					// Callers pass voicePath already prefixed with DOWNLOAD_IMG, so it is a full
					// remote address.
					mediaPlayer.setDataSource(context, Uri.parse(voicePath));
					mediaPlayer.prepareAsync();
				} else {
					CommonTools.showShortToast(context,
							R.string.networkconnectionnotopen);
					// 无网络时复位播放状态和动画
					stopAudio(imgAudio);
					return;
				}
			}
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio(imgAudio);
				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopAudio(imgAudio);
					// Returning false makes MediaPlayer also call the completion listener, so
					// stopAudio runs twice; the second call finds everything null and does
					// nothing.
					return false;
				}
			});

		} catch (IllegalArgumentException e1) {
			stopAudio(imgAudio);
		} catch (SecurityException e1) {
			stopAudio(imgAudio);
		} catch (IllegalStateException e1) {
			stopAudio(imgAudio);
		} catch (IOException e1) {
			stopAudio(imgAudio);
		}

	}

	/**
	 * 停止播放多媒体
	 * 
	 * @param imgAudio
	 */
	public void stopAudio(ImageView imgAudio) {
		// Each part is null-guarded, so repeated calls are harmless. playermusic is only cleared
		// when a player existed.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			playermusic = false;
		}
		if (animationThread != null) {
			animationThread.setRunning(false);
			animationThread = null;
		}
		// This parameter shadows the field; with null, the icon keeps its current frame.
		if (imgAudio != null) {
			imgAudio.setImageBitmap(voiceBitmap);
		}
	}

	/**
	 * 开启播放动画线程
	 */
	public void animationWidget() {
		// 开启动画线程
		counting = 1;
		// counting is reset first, so the first frame shown is voiceBitmap1.
		animationThread = new AnimationThread();
		animationThread.start();
	}

	/**
	 * 播放动画线程
	 */
	class AnimationThread extends Thread {
		/**
		 * volatile lets setRunning from the main thread be seen by the loop, which then ends after
		 * at most one more message and one 500 ms sleep.
		 */
		private volatile boolean running = true;

		@Override
		public void run() {
			while (running) {
				Message msg = new Message();
				// Trace from 1: it sends 1 and counting becomes 2; sends 2, becomes 3; sends 3,
				// becomes 4; the next pass sees 4 > 3 and sends 1 again. That gives frames 1, 2
				// and 3 every 500 ms, with 3 showing the idle icon.
				synchronized (NotificationShowActivity.this) {
					if (counting > 3) {
						counting = 1;
					}
					msg.arg1 = counting;
					counting++;
				}
				mHandler.sendMessage(msg);
				try {
					sleep(500);
				} catch (InterruptedException e) {
					// An interrupt only logs; the loop keeps going while running is true.
					Log.e("MessageDialog", e.getMessage());
				}
			}
		}

		public void setRunning(boolean running) {
			this.running = running;
		}
	}
	

	/**
	 * One grid cell per entry in res, read by position; getCount gives 0 while res is null.
	 */
	private class ResourceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (res == null) {
				return 0;
			}
			return res.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read res directly, so no item object is needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewItemHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(NotificationShowActivity.this,
						R.layout.notification_listview_item, null);
				holder = new ViewItemHolder();
				holder.ivMain = (ImageView) convertView.findViewById(R.id.ivMain);
				// Cells are sized from the inherited mScreenWidth, a third wide and a quarter
				// tall; for example, 1080 gives 360 by 270. This is only set on inflation, and
				// recycled views keep it.
				LinearLayout.LayoutParams parames = new LinearLayout.LayoutParams(mScreenWidth / 3,
						mScreenWidth / 4);
				holder.ivMain.setLayoutParams(parames);
				convertView.setTag(holder);
			} else {
				holder = (ViewItemHolder) convertView.getTag();
			}
			// Re-set on every bind, so a recycled cell opens its current position.
			holder.ivMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes every image as a full URL plus the tapped index; for example, tapping
					// position 1 of ["a","b"] sends both prefixed URLs with index 1.
					ArrayList<String> lsUrl = new ArrayList<String>();
					for (String s : res) {
						lsUrl.add(PssUrlConstants.DOWNLOAD_IMG + s);
					}
					Intent intent = new Intent(NotificationShowActivity.this,
							ShowImageViewOne.class);
					intent.putExtra("index", position);
					Bundle mBundle = new Bundle();
					try {
						mBundle.putStringArrayList("lsUrl", lsUrl);
						intent.putExtras(mBundle);
						NotificationShowActivity.this.startActivity(intent);
					} catch (IndexOutOfBoundsException e) {
					} catch (NullPointerException e1) {
					}
				}
			});
			// imageLoader and options are inherited from BaseActivity.
			imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG
					+ res.get(position), holder.ivMain, options);
			return convertView;
		}
		class ViewItemHolder {
			ImageView ivMain;
		}
	}
}
