/*
 * Shows a paged feed of friend-circle posts for the current grade class and lets the user publish
 * a new post with images, audio or video. initViews reads the intent extras and the class id, then
 * requests page 0 through getHttpResponse. Responses come back as Messages to mHandler keyed by
 * arg1, which either clears and rebuilds the adapter or appends to it via initXListData.
 * Pull-to-refresh and load-more share the page, bestTime and refustOrMore fields. Publishing
 * starts in onActivityResult: a local preview goes to the top, then FriendCircleMultiPost gets
 * mHandler, whose cases 6, 7, 4 and -1 cover progress, total size, success and error.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.components.FriendCircleMultiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleCommentEntity;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.IReleaseFriendCircleListViewAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.UiThread;

/**
 * The default-locale SimpleDateFormat in dateFormat produces the bestTime strings.
 */
@SuppressLint("SimpleDateFormat")
public class IReleaseFriendCircleActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView listView;
	private IReleaseFriendCircleListViewAdapter friendCircleListViewAdapter;
	/**
	 * True while a first-page load is in flight; it starts true because initViews fires the first
	 * load. The handler clears it on MSG_GET_FRIENDCIRCLEINFO or MORELAST, and onRefresh ignores
	 * pulls while it is set.
	 */
	private boolean refustOrMore = true;
	/**
	 * Shares the value 2 with MSG_GET_FRIENDCIRCLEINFO_MORE without clashing, because one is an
	 * activity request code and the other a msg.arg1 code.
	 */
	private static final int INTENT_ADD_FRINEDCIRCLEINFO=2;
	private static final int MSG_GET_FRIENDCIRCLEINFO_MORE = 2;
	private static final int MSG_GET_FRIENDCIRCLEINFO = 1;
	private static final int MSG_ERROR = -1;
	private static final int MSG_SEND_FRIENDCIRCLEINFO = 4;
	/**
	 * The handler also switches on the literal codes 6 (uploaded bytes) and 7 (total bytes).
	 */
	private static final int MORELAST= 5;
	private LinearLayout layMessage,layVideo,layAddChoice,layNewmail,layLoading;
	/**
	 * Index of the next page to request. It is incremented after each successful response and
	 * reset to 0 by a refresh.
	 */
	private int page = 0;
	private TextView tvTitle;
	private String currentGcid;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Timestamp string taken at the first load and at each refresh, then passed as the time
	 * argument for load-more.
	 */
	private String bestTime = null;
	/**
	 * Upload task of the latest publish; it stays null until the first publish.
	 */
	private FriendCircleMultiPost post=null;
	private ProgressBar pbLoading;
	private TextView tvSpeed;
	//传递班级
	private String name,sender,type,redmincounts;
	//语音图片
	private Bitmap voiceBitmap,voiceBitmap1,voiceBitmap2;
	private String sayContent;

	public IReleaseFriendCircleActivity() {
		super(R.layout.activity_friendcircle);
	}
	@Override
	protected void initViews() {
		// name becomes the title text, while sender and type go out as the sender and tag query
		// parameters.
		name=getIntent().getStringExtra("name");
		sender=getIntent().getStringExtra("sender");
		type=getIntent().getStringExtra("type");
		//语音图片
		voiceBitmap = BitmapFactory.decodeResource(this.getResources(),  R.drawable.audio_voice);
		voiceBitmap1 = BitmapFactory.decodeResource(this.getResources(),  R.drawable.audio_voice1);
		voiceBitmap2 = BitmapFactory.decodeResource(this.getResources(),  R.drawable.audio_voice2);
		//发表进度
		layLoading=(LinearLayout)findViewById(R.id.layLoading);
		pbLoading = (ProgressBar)findViewById(R.id.pbLoading);
		tvSpeed = (TextView) findViewById(R.id.tvSpeed);
		listView = (XListView) findViewById(R.id.listView);
		layMessage=(LinearLayout)findViewById(R.id.layMessage);
		layVideo=(LinearLayout)findViewById(R.id.layVideo);
		layAddChoice=(LinearLayout)findViewById(R.id.layAddChoice);
		layNewmail=(LinearLayout)findViewById(R.id.layNewmail);
		// Starts INVISIBLE. The handler makes it VISIBLE after a publish error or success, and
		// onActivityResult hides it again while an upload runs.
		layNewmail.setVisibility(View.INVISIBLE);
		layNewmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 显示隐藏
				if (layNewmail.isShown()){
					if (layAddChoice.isShown()){
						layAddChoice.setVisibility(View.GONE);
					}else{
						layAddChoice.setVisibility(View.VISIBLE);
					}
				}else{
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this, R.string.pleaseuploadlater);
				}
				
			}
		});
		layMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Publishing needs the class id that is read further down in initViews.
				if (StringUtils.isEmpty(currentGcid)) {
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this, R.string.errornoclassinformation);
					return;
				}
				layAddChoice.setVisibility(View.GONE);
				// While a first-page refresh is pending and the upload has started, the click does
				// nothing.
				if (refustOrMore && post!=null && post.isStartUpdownImage()) {
					// 如果正在刷新
					
				}else {
					Intent intent = new Intent(IReleaseFriendCircleActivity.this, AddCircleInfoActivity.class);
					startActivityForResult(intent, INTENT_ADD_FRINEDCIRCLEINFO);
				}
			}
		});
		layVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(currentGcid)) {
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this, R.string.errornoclassinformation);
					return;
				}
				// 录音
				layAddChoice.setVisibility(View.GONE);
				// Uses the same request code as the text post, so onActivityResult handles both
				// results.
				Intent intent = new Intent(IReleaseFriendCircleActivity.this, AddRecordActivity.class);
				startActivityForResult(intent, INTENT_ADD_FRINEDCIRCLEINFO);
			}
		});
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(name);
		tvTitle.getPaint().setFakeBoldText(true);
		
		
		// Without a grade class the activity shows a toast and finishes; no list setup happens.
		if (baseApplication.getGradeClass()!=null && baseApplication.getGradeClass()!=null) {
			currentGcid = baseApplication.getGradeClass().getGcId();
			if (!StringUtils.isEmpty(currentGcid)) {
				bestTime = dateFormat.format(new Date());
				// First request: startpage "0", count "10" and time "0", so a success takes the
				// MSG_GET_FRIENDCIRCLEINFO branch.
				getHttpResponse(currentGcid, page + "", "10",0+"",true);
				redmincounts=getIntent().getStringExtra("redmincounts");
				// The adapter receives mHandler, the same handler whose MSG_SEND_FRIENDCIRCLEINFO
				// case reports the "delete" result.
				friendCircleListViewAdapter = new IReleaseFriendCircleListViewAdapter(
						this,
						R.layout.activity_friend_circle_listview_item,
						this,baseApplication,mHandler); 
				//设置头部
				friendCircleListViewAdapter.setRedmincounts(redmincounts);
				listView.setAdapter(friendCircleListViewAdapter);
				listView.setXListViewListener(this);
				listView.setPullLoadEnable(true);
				listView.setPullRefreshEnable(true);
				// In Universal Image Loader, these flags keep images loading during a normal
				// scroll and pause loading only during a fling.
				listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
				listView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Any down or move touch closes the add menu. Returning false leaves the
						// touch to the list, so scrolling still works.
						if (event.getAction()==android.view.MotionEvent.ACTION_DOWN) {
							layAddChoice.setVisibility(View.GONE);
						}else if (event.getAction()==android.view.MotionEvent.ACTION_MOVE) {
							layAddChoice.setVisibility(View.GONE);
						}else if (event.getAction()==android.view.MotionEvent.ACTION_UP) {
						} 
						return false;
					}
				});
			} else {
				// The class exists but has no id, so the activity stays open without loading
				// anything.
				CommonTools.showShortToast(this, R.string.noclassinformation);
				return;
			}
		} else {
			CommonTools.showShortToast(this,R.string.proyoudonothaveamanagementclass);
			finish();
		}
	}

	@Override
	protected void initEvents() {

	}

	/**
	 * 处理消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dispatch uses arg1, not what; every sender in this class sets arg1.
			switch (msg.arg1) {
			case MSG_ERROR:
				layAddChoice.setVisibility(View.GONE);
				layNewmail.setVisibility(View.VISIBLE);
				layLoading.setVisibility(View.GONE);
				CommonTools.showLongToast(IReleaseFriendCircleActivity.this,
						StringUtils.getText(IReleaseFriendCircleActivity.this,R.string.failinsend)+(msg.obj!=null?msg.obj.toString():""));
				break;
			// A page-0 result replaces the whole list and clears refustOrMore so the next pull can
			// refresh.
			case MSG_GET_FRIENDCIRCLEINFO:
				friendCircleListViewAdapter.clear();
				initXListData(msg.obj);
				friendCircleListViewAdapter.notifyDataSetChanged();
				onLoad();
				refustOrMore = false;
				break;
			// Later pages append to the existing rows.
			case MSG_GET_FRIENDCIRCLEINFO_MORE:
				initXListData(msg.obj);
				friendCircleListViewAdapter.notifyDataSetChanged();
				onLoad();
				break;
			case MSG_SEND_FRIENDCIRCLEINFO:
				// An obj of "delete" separates a delete result from a publish success, which
				// restores the publish button and hides the progress row.
				if (msg.obj!=null &&msg.obj.equals("delete")) {
					//删除成功
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this, R.string.deletesuccess);
				}else {
					layAddChoice.setVisibility(View.GONE);
					layNewmail.setVisibility(View.VISIBLE);
					layLoading.setVisibility(View.GONE);
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this, R.string.publishsuccess);
				}
				break;
			// Failure path from getHttpResponse. It stops the indicators and clears the refresh
			// flag so pulls work again.
			case MORELAST:
				onLoad();
				refustOrMore = false;
				break;
			// tvSpeed holds "uploaded\total"; splitting on the backslash keeps the total in ss[1].
			// Example: "0.0MB\2.50MB" with obj 1048576 becomes "1.00MB\2.50MB". A missing
			// backslash or a non-Long obj throws, and the catch leaves the text as it was.
			case 6:
				// 已上传大小
				if (pbLoading!=null && msg.obj!=null) {
					pbLoading.setProgress(Integer.parseInt(msg.obj.toString()));
				}
				if(tvSpeed!=null){
					try {
						String[] ss= tvSpeed.getText().toString().split("\\\\");
						tvSpeed.setText(getFormatSize((Long)msg.obj)+"\\"+ss[1]);
					} catch (Exception e) {
					}
				}
				break;
			// Sets the bar maximum and writes the starting text "0.0MB\total" that case 6 later
			// splits.
			case 7:
				// 上传总大小
				if (pbLoading!=null && msg.obj!=null) {
					pbLoading.setMax(Integer.parseInt(msg.obj.toString()));
				}
				if(tvSpeed!=null){
					tvSpeed.setText("0.0MB"+"\\"+getFormatSize((Long)msg.obj));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is handled on key-up by finishing the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Casts obj to a list of row maps and turns each map into a FriendCircleEntity appended to the
	 * adapter. It does not notify the adapter; the handler calls notifyDataSetChanged afterwards.
	 */
	public void initXListData(Object obj) {
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> findExchangeInfoList = (List<Map<String, Object>>) obj;

		for (int i = 0; i < findExchangeInfoList.size(); i++) {
			FriendCircleEntity hotmodel = new FriendCircleEntity();
			hotmodel.setExchangeId((String) findExchangeInfoList.get(i).get("exchange_id"));
			if (!StringUtils.isEmpty((String) findExchangeInfoList.get(i).get("exchange_imghead"))) {
				hotmodel.setHeadUrl((String) findExchangeInfoList.get(i).get("exchange_imghead"));
			}
			hotmodel.setName((String) findExchangeInfoList.get(i).get("exchange_nickname"));
			hotmodel.setChildname((String) findExchangeInfoList.get(i).get("sender_exp"));
			hotmodel.setSender((String) findExchangeInfoList.get(i).get("exchange_sender"));
			hotmodel.setContent((String) findExchangeInfoList.get(i).get("exchange_content"));
			// exchange_sendtime must be a Long in epoch milliseconds; a null value would fail on
			// unboxing.
			hotmodel.setDate(new Date((Long) findExchangeInfoList.get(i).get("exchange_sendtime")));
			hotmodel.setExchangeId((String) findExchangeInfoList.get(i).get("exchange_id"));
			hotmodel.setMyself((Boolean) findExchangeInfoList.get(i).get("exchange_isMyself"));

			//初始化点赞
			hotmodel.setAgree(false);
			// 评论
			@SuppressWarnings("unchecked")
			List<Map<String, String>> circle_exchangecomment = (List<Map<String, String>>) findExchangeInfoList.get(i).get("circle_exchangecomment");
			// Stays null for posts without comments, so setAgreeShow receives null rather than an
			// empty list.
			List<String> ags=null;
			if (circle_exchangecomment.size() != 0) {
				// 评论
				List<FriendCircleCommentEntity> friendCircleGoods = new ArrayList<FriendCircleCommentEntity>();
				// 点赞
				ags = new ArrayList<String>();
				for (int m = 0; m < circle_exchangecomment.size(); m++) {
					//点赞
					if (circle_exchangecomment.get(m).get("exchange_comment_content").equals("点赞")) {
						if (circle_exchangecomment.get(m).get("exchange_comment_sender_nickname").equals("0")) {
							//我的点赞
							ags.add(baseApplication.getUserNickName());
							hotmodel.setAgree(true);
						}else {
							ags.add(circle_exchangecomment.get(m).get("exchange_comment_sender_nickname"));
						}
					}else {
						FriendCircleCommentEntity good = new FriendCircleCommentEntity();
						good.setId(circle_exchangecomment.get(m).get("exchange_comment_id"));
						good.setContext(circle_exchangecomment.get(m).get("exchange_comment_content"));
						good.setSendername(circle_exchangecomment.get(m).get("exchange_comment_sendername"));
						good.setSendtime(new Date(
								(Long) ((Map) circle_exchangecomment.get(m)).get("exchange_comment_sendtime")));
						good.setExchangeid(circle_exchangecomment.get(m).get("exchange_id"));
						good.setSender(circle_exchangecomment.get(m).get("exchange_comment_sender"));
						good.setReceiver(circle_exchangecomment.get(m).get("exchange_comment_receiver"));
						good.setReceivername(circle_exchangecomment.get(m).get("exchange_comment_receivername"));
						good.setType(circle_exchangecomment.get(m).get("exchange_comment_type"));
						friendCircleGoods.add(good);
					}
				}
				// The comment list is set only when at least one non-like entry was found.
				if (friendCircleGoods.size() > 0) {
					hotmodel.setListComment(friendCircleGoods);
				}
			}

			@SuppressWarnings("unchecked")
			List<Map<String, String>> resource = (List<Map<String, String>>) findExchangeInfoList.get(i).get("circle_resource");

			if (resource.size() != 0) {
				// 显示图片
				List<String> imgs = new ArrayList<String>();
				List<String> imgs_ = new ArrayList<String>();

				List<HashMap<String, String>> audios = new ArrayList<HashMap<String, String>>();
				for (int j = 0; j < resource.size(); j++) {
					// A resource of type "html" sets the page link. Other resources are classified
					// by the text after the last dot, e.g. "a/b.jpg" splits into ["a/b", "jpg"].
					// Extensions other than mp3, mp4, jpg and png are skipped.
					if ("html".equals(resource.get(j).get("resouce_type"))) {
						hotmodel.setHtmlUrl(resource.get(j).get("resouce_url"));
					}else{
					
						String resouceUrl = resource.get(j).get("resouce_url");
						if (!StringUtils.isEmpty(resouceUrl)) {
							String[] strs = resouceUrl.split("[.]");
							if (strs[strs.length - 1].equals("mp3")) {
								// 音频
								HashMap<String, String> map = new HashMap<String, String>();
								// Audio paths take the PssUrlConstants.DOWNLOAD_IMG prefix, while
								// video paths below take Constants.DOWNLOAD_VIDEO.
								map.put("audioPath", PssUrlConstants.DOWNLOAD_IMG+ resource.get(j).get("resouce_url"));
								audios.add(map);
							} else if (strs[strs.length - 1].equals("mp4")) {
								// 视频
								hotmodel.setVideoUrl(Constants.DOWNLOAD_VIDEO+ resource.get(j).get("resouce_url"));
								if (!StringUtils.isEmpty(resource.get(j).get("resouce_img"))) {
									hotmodel.setIndexVideo(Constants.DOWNLOAD_VIDEO+ resource.get(j).get("resouce_img"));
								}
							} else if (strs[strs.length - 1].equals("jpg") || strs[strs.length - 1].equals("png")) {
								// 图片
								imgs.add(PssUrlConstants.DOWNLOAD_IMG + resource.get(j).get("resouce_url"));
								// imgs_ runs in step with imgs, holding the resouce_url2 variant
								// at the same index.
								imgs_.add(PssUrlConstants.DOWNLOAD_IMG + resource.get(j).get("resouce_url2"));
							} 
						}
					}
				}
				// An empty list is stored as null, so the entity never holds an empty image list.
				if (imgs.size() != 0) {
					hotmodel.setImageUrls(imgs);
				}else {
					hotmodel.setImageUrls(null);
				}
				if (imgs_.size()!=0) {
					hotmodel.setImageUrls_(imgs_);
				}else {//显示内容图
					hotmodel.setImageUrls_(null);
				}
				if (audios.size() != 0) {
					// 显示语音
					hotmodel.setAudios(audios);
				}
			}
			hotmodel.setAgreeShow(ags);
			friendCircleListViewAdapter.addModel(hotmodel);
		}
	}

	@Override
	public void onRefresh() {
		Log.d("xlistview", "onrefresh");
		if (!refustOrMore) {
			refustOrMore = true;
			refreshListViewInBackground();
		} else {
			onLoad();
		}
	}

	@UiThread
	void refreshListViewInBackground() {
		// Clearing before the request empties the list until the response arrives. page and
		// bestTime are reset so later load-more calls continue from this snapshot.
		friendCircleListViewAdapter.clear();
		page = 0;
		bestTime = dateFormat.format(new Date());
		getHttpResponse(currentGcid, 0 + "", "10",0+"",true);
	}

	@Override
	public void onLoadMore() {
		Log.d("ItemClick", "onloadmore");
		loadMoreInBackground();
	}

	@UiThread
	void loadMoreInBackground() {
		// Load-more sends the current page, so a success takes the MSG_GET_FRIENDCIRCLEINFO_MORE
		// branch whenever page is not 0.
		getHttpResponse(currentGcid, page + "", "10",bestTime+"",true);
	}

	private void onLoad() {
		// Both indicators are stopped because this one method ends refreshes and load-mores alike.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(StringUtils.getText(IReleaseFriendCircleActivity.this,R.string.refresh));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful returns from the text or recording screens start a publish. The progress
		// row is reset before the upload starts.
		if (requestCode == INTENT_ADD_FRINEDCIRCLEINFO && RESULT_OK == resultCode) {
			layAddChoice.setVisibility(View.GONE);
			layNewmail.setVisibility(View.INVISIBLE);
			layLoading.setVisibility(View.VISIBLE);
			pbLoading.setProgress(0);
			tvSpeed.setText("-.-MB\\-.-MB");
			try {
				sayContent="";
				// 传过来内容
				ArrayList<String> imgFiles = data.getExtras().getStringArrayList("imgFiles");
				ArrayList<String> audioFiles = data.getExtras().getStringArrayList("audioFiles");
				ArrayList<String> videoFiles = data.getExtras().getStringArrayList("videoFiles");
				//附件所有文件名字列表
				ArrayList<String> files=new ArrayList<String>();
				if (imgFiles!=null) {
					files.addAll(imgFiles);
				}
				if (audioFiles!=null) {
					files.addAll(audioFiles);
				}
				if (videoFiles!=null) {
					files.addAll(videoFiles);
				}
				sayContent = data.getExtras().getString("content");
				// 将最新的信息添加到首页
				setFriendCircleInfoToTop(sayContent, imgFiles, audioFiles, videoFiles);
				// 发送消息
				HashMap<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("s_id", baseApplication.getSessionId());
				parameters.put("gc_id", currentGcid);
				parameters.put("content", sayContent);
				post=new FriendCircleMultiPost(files, parameters, mHandler, this);
				// Each publish runs on a newly created cached thread pool.
				post.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
				
			} catch (Exception e) {
				layAddChoice.setVisibility(View.GONE);
				layNewmail.setVisibility(View.VISIBLE);
				layLoading.setVisibility(View.GONE);
				CommonTools.showShortToast(IReleaseFriendCircleActivity.this, R.string.publishedaboutfailurepleasecheckthenetwork);
			}
		}
	}

	/**
	 * Posts the feed query and reports back only through mHandler. Success picks the message code
	 * from startpage and advances page; failure sends MORELAST. isModifyLast is passed on to
	 * GenericResponseHandler.
	 */
	public void getHttpResponse(String gcid, final String startpage,
			String count,String time,boolean isModifyLast) {
		RequestParams parameters = new RequestParams();
		parameters.add("sid", baseApplication.getSessionId());
		parameters.add("gcid", "");
		parameters.add("startpage", startpage);
		parameters.add("count", count);
		parameters.add("sender", sender);
		parameters.add("ouid", baseApplication.getOuId());
		parameters.add("accid", baseApplication.getAccountId());
		parameters.add("apptype", "MAAS");
		parameters.add("tag", type);
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse response) {
				Message msg = new Message();
				// The string comparison with "0" decides between replacing the list and appending
				// to it.
				if (startpage.equals("0")) {
					msg.arg1 = MSG_GET_FRIENDCIRCLEINFO;
				} else {
					msg.arg1 = MSG_GET_FRIENDCIRCLEINFO_MORE;
				}
				msg.obj = (response.getConcreteDataObject());
				mHandler.sendMessage(msg);
				page++;
			}

			@Override
			public void onFailure(String errorCode, String errorInfo) {
				// The server text means "the queried information was not found", which is treated
				// as having reached the end of the feed.
				if (errorInfo.equals("未找到要查询的信息。")) {
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this, R.string.mostloaded);
				}else {
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this, R.string.pleasetryagain);
				}
				Message msg = new Message();
				msg.arg1 = MORELAST;
				mHandler.sendMessage(msg);
			}
		},isModifyLast);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_CIRCLEFRIEDNME, parameters,
				responseHandler);
	}
	/**
	 * Divides by 1024 for each unit until the value drops below 1 of the next unit, then rounds
	 * half up to two decimals. For example, 1536 gives a kilobyte value of 1.5, shown as "1.50KB".
	 * Values below 1024 come back raw, e.g. "512.0Byte(s)".
	 */
	public String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return size + "Byte(s)";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
	}

	public void setFriendCircleInfoToTop(String content,List<String> img,List<String> audio,List<String> video) {
		FriendCircleEntity hotmodel = new FriendCircleEntity();
		hotmodel.setName(baseApplication.getUserNickName());
	
		hotmodel.setDate(new Date());	
		hotmodel.setContent(content);
		// 显示图片
		if (img==null || img.size()==0) {
			hotmodel.setImageUrls(null);
		}else {
			List<String> imgsTemp = new ArrayList<String>();
			for (String s : img) {
				imgsTemp.add("file://"+s);
			}
			hotmodel.setImageUrls(imgsTemp);
		}
		//上传页面不显示内容图
		// 显示视频,取内容图设置为封面图
		if (video!=null && video.size()==2) {
			hotmodel.setVideoUrl("file://"+video.get(0));
			hotmodel.setIndexVideo("file://"+video.get(1));
		}
		// 显示语音
		if (audio!=null &&audio.size() != 0) {
			List<HashMap<String, String>> audios = new ArrayList<HashMap<String, String>>();
			for (String s : audio) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("audioPath", s);
				audios.add(map);
			}
			hotmodel.setAudios(audios);
			
		}
		// 显示头像
		if (!StringUtils.isEmpty(baseApplication.getUserHeadImg())) {
			hotmodel.setHeadUrl(baseApplication.getUserHeadImg());
		}else {
			hotmodel.setHeadUrl(null);
		}
	
		// Marks the entry as a new post that is shown but not saved.
		hotmodel.setNewInfoAndNotSave(true);
		friendCircleListViewAdapter.addModel(hotmodel, true);
		friendCircleListViewAdapter.notifyDataSetChanged();
	}

	public void onBackBtn(View v) {
		finish();
	}
	/**
	 * The three voice frames stay valid only until onDestroy, which recycles them and nulls the
	 * fields.
	 */
	public Bitmap getVoiceBitmap() {
		return voiceBitmap;
	}
	public Bitmap getVoiceBitmap1() {
		return voiceBitmap1;
	}
	public Bitmap getVoiceBitmap2() {
		return voiceBitmap2;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the bitmap memory right away; afterwards the getters return null.
		voiceBitmap.recycle();
		voiceBitmap=null;
		voiceBitmap1.recycle();
		voiceBitmap1=null;
		voiceBitmap2.recycle();
		voiceBitmap2=null;
	}
}
