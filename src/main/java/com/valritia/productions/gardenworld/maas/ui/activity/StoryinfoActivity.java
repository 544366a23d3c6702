/*
 * Shows one story's details and its paged episode list, and plays an episode either as a video in
 * a separate activity or as audio in place, with a spinning cover and a running elapsed-time
 * label. Display fields arrive as intent extras in initView, which also starts the first page
 * request. Server replies, timer ticks and the "prepared" signal all reach the UI through
 * mHandler: arg1 is 0 for a failed load, 1 for a loaded page, 2 for a timer tick and 3 for audio
 * ready. refustOrMore, currentNum, finishTime and clockAudio are shared between these paths, and
 * the timer thread also reads and advances finishTime.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.SqlSorts;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.adapter.StoryinfoSetsAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.UiThread;

/**
 * Is its own XListView listener, so pull-to-refresh and load-more calls land in onRefresh and
 * onLoadMore below.
 */
public class StoryinfoActivity extends BaseActivity implements XListView.IXListViewListener{
	private ImageView imgStory,ivRotation;
	private FrameLayout flAudio;
	private TextView tvTitle,tvDetail,tvLabel,tvStoryname,tvUpdatetime,tvSets,tvAuthor,tvWatchAge,tvWatchtimes,tvPlaying,tvAlltime,tvSetting;
	private TabHost tabHost;
	/**
	 * type decides the playback mode: "sp" means video, and any other value means audio. sets
	 * starts as "0" but is overwritten from the intent in initView.
	 */
	private String storyname,type,infoId,sets="0",currentAudioUrl,currentPlayerTime;
	private Animation operatingAnim;
	private XListView xlvSets;
	private final int ROWCOUNT = 10;
	/**
	 * True while a page request is in flight. Each success, failure and early exit in
	 * requestPssForSets and mHandler sets it back to false, or later refresh and load-more calls
	 * would be ignored.
	 */
	private boolean refustOrMore = false;
	/**
	 * Next page number to ask for on load-more. mHandler sets it to 2 after page 1 and adds one
	 * after each later page.
	 */
	private int currentNum = 1;
	private String strDetail = "",strLabel = "";
	private DisplayImageOptions options;
	private Button btnPlayer;
	private MediaPlayer mediaPlayer;
	private ChangeSecondThread changeSecondThread;
	private List<HashMap<String, Object>> dataSetsList;
	/**
	 * Elapsed playback seconds. ChangeSecondThread advances it once per tick, stopAudioPlayer sets
	 * it back to 0, and pauseOrPlaying uses it to choose between resume and a fresh start.
	 */
	private int finishTime = 0;
	/**
	 * False only while a MediaPlayer is preparing. In that window onClickAudio shows a
	 * "connecting" toast instead of toggling playback.
	 */
	private boolean clockAudio	= true;
	private StoryinfoSetsAdapter adapterSets;
	private ConnectivityManager connectMgr;
	
	public StoryinfoActivity() {
		super(R.layout.activity_storyinfo);
	}
	
	@Override
	protected void initViews() {
		// Image options for the story cover: placeholder drawables for loading, empty and failed
		// states, disk caching, and RGB_565 bitmaps to halve memory per pixel.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defaulting)
		.showImageForEmptyUri(R.drawable.defaulting)
		.showImageOnFail(R.drawable.ic_error)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// Used to check for any active network and whether it is Wi-Fi before video playback.
		connectMgr =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// Views must be bound before initView, which reads nearly all of these fields.
		findViewById();
		initView();
	}
	
	@Override
	protected void initEvents() {
	}
	
	/**
	 * Binds each widget field once. Every later method assumes these are non-null.
	 */
	public void findViewById(){
		this.flAudio = (FrameLayout)this.findViewById(R.id.flAudio);
		this.ivRotation = (ImageView)this.findViewById(R.id.ivRotation);
		this.btnPlayer =(Button)this.findViewById(R.id.btnPlayer);
		this.xlvSets = (XListView)this.findViewById(R.id.xlvSets);
		this.tvTitle = (TextView)this.findViewById(R.id.tvTitle);
		this.tvLabel = (TextView)this.findViewById(R.id.tvLabel);
		this.tvDetail = (TextView)this.findViewById(R.id.tvDetail);
		this.imgStory = (ImageView)this.findViewById(R.id.imgStory);
		this.tvStoryname = (TextView)this.findViewById(R.id.tvStoryname);
		this.tvUpdatetime = (TextView)this.findViewById(R.id.tvUpdatetime);
		this.tvSets = (TextView)this.findViewById(R.id.tvSets);
		this.tvAuthor = (TextView)this.findViewById(R.id.tvAuthor);
		this.tvWatchAge = (TextView)this.findViewById(R.id.tvWatchAge);
		this.tvWatchtimes = (TextView)this.findViewById(R.id.tvWatchtimes);
		this.tvSetting =(TextView)this.findViewById(R.id.tvSetting);
		this.tvPlaying =(TextView)this.findViewById(R.id.tvPlaying);
		this.tvAlltime =(TextView)this.findViewById(R.id.tvAlltime);
	}
	
	/**
	 * Fills the header from intent extras, builds the two tabs, wires the episode list and its
	 * click handling, and requests page 1.
	 */
	public void initView() {
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.animation_music);  
		LinearInterpolator lin = new LinearInterpolator();  
		operatingAnim.setInterpolator(lin);
		
		// The "type" extra must be present, because equals is called on it here and in the click
		// handlers.
		type = this.getIntent().getStringExtra("type");
		
		// Video mode hides the audio panel. Audio mode shows it and loads the cover into
		// ivRotation as a circle, falling back to the music drawable while loading or on failure.
		if(type.equals("sp")){
			btnPlayer.setBackgroundResource(R.drawable.story_video);
			flAudio.setVisibility(View.GONE);
		}else{
			flAudio.setVisibility(View.VISIBLE);
			btnPlayer.setBackgroundResource(R.drawable.story_music);
			imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG+getIntent().getStringExtra("img"), ivRotation, null, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					ivRotation.setImageResource(R.drawable.story_music);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					ivRotation.setImageResource(R.drawable.story_music);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					ivRotation.setImageBitmap(ImageTool.transformCircle(loadedImage));
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
		
		// A missing "note" extra becomes an empty string, so the detail text is never null.
		strDetail = getIntent().getStringExtra("note")==null?"":getIntent().getStringExtra("note");
		tvDetail.setText(strDetail);
		imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG+getIntent().getStringExtra("img"), imgStory, options);
		tvStoryname.setText(getIntent().getStringExtra("name"));
		
		if(this.getIntent().getStringExtra("createtime")==null){
			tvUpdatetime.setText("");
		}else{
			tvUpdatetime.setText(StringUtils.getText(this, R.string.updateon)+":"+getIntent().getStringExtra("createtime"));
		}
	
		// Concatenates the "sets" extra directly. A missing extra shows the text "null" between
		// the two resource strings.
		tvSets.setText(StringUtils.getText(this, R.string.whole)+getIntent().getStringExtra("sets")+StringUtils.getText(this, R.string.collection));
		
		if(StringUtils.isEmpty(getIntent().getStringExtra("author"))){
			tvAuthor.setVisibility(View.GONE);
		}else{
			tvAuthor.setVisibility(View.VISIBLE);
			tvAuthor.setText(StringUtils.getText(this, R.string.author)+":"+getIntent().getStringExtra("author"));
		}
		
		tvWatchAge.setText(StringUtils.getText(this, R.string.fit)+this.getIntent().getStringExtra("ages")+StringUtils.getText(this, R.string.oldwatch));
		tvWatchtimes.setText(getIntent().getStringExtra("playtimes")+StringUtils.getText(this, R.string.secondplay));
		dataSetsList = new ArrayList<HashMap<String, Object>>();
		infoId = getIntent().getStringExtra("info_id");
		sets = getIntent().getStringExtra("sets");
		storyname = getIntent().getStringExtra("name");
		tvTitle.setText(storyname);
		// setup() must run before addTab when a TabHost is looked up with findViewById instead of
		// hosted by a TabActivity.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		
	    //选项栏1：剧集          
		View tab1v = LayoutInflater.from(this).inflate(R.layout.tab_storyinfo, null);
		TextView tabstr1 = (TextView) tab1v.findViewById(R.id.tvTabtitle);
		View vwLabel = tab1v.findViewById(R.id.vwLine);
		tabstr1.setText(StringUtils.getText(this, R.string.common)+sets+StringUtils.getText(this, R.string.collection));
		tabstr1.setTextColor(0xFF83634E);
		vwLabel.setBackgroundColor(0xFFFF8F00);
		// Each tab reuses the tab_storyinfo layout. The first tab starts with the selected colours
		// because it is current at start, and the second starts with the unselected ones.
		TabHost.TabSpec tab1= tabHost.newTabSpec("tab1").setIndicator(tab1v).setContent(R.id.tab1);
		tabHost.addTab(tab1);
	    
	    //选项栏2：剧介        
		View tab2v = LayoutInflater.from(this).inflate(R.layout.tab_storyinfo, null);
		TextView tabstr2 = (TextView) tab2v.findViewById(R.id.tvTabtitle);
		View vwLabel2 = tab2v.findViewById(R.id.vwLine);
		tabstr2.setText(StringUtils.getText(this, R.string.introduce));
		tabstr2.setTextColor(0xFFC6AC9D);
		vwLabel2.setBackgroundColor(0xFFE8E8E8);
		TabHost.TabSpec tab2 = tabHost.newTabSpec("tab2").setIndicator(tab2v).setContent(R.id.tab2);
		tabHost.addTab(tab2);
			
		//切换选项卡时更新标题和下划线颜色
		tabHost.setOnTabChangedListener(new OnTabChangedListener(this, tabHost));
		//设置XlistView事件
		xlvSets.setXListViewListener(this);
		// Both pull gestures are enabled. Their callbacks share the refustOrMore guard, so only
		// one request runs at a time.
		xlvSets.setPullLoadEnable(true);
		xlvSets.setPullRefreshEnable(true);
		// Pauses image loading during fling scrolling, but not during touch scrolling, to keep the
		// list smooth.
		xlvSets.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		// The adapter also receives type so rows can be drawn for video or audio.
		adapterSets = new StoryinfoSetsAdapter(this,type);
		xlvSets.setAdapter(adapterSets);
		//加载第一页
		requestPssForSets(currentNum);
		
		// Episode click: video needs exactly one resource URL, while audio plays the first URL
		// when at least one exists.
		xlvSets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				List<HashMap<String, Object>> listdata = adapterSets.getDataList();
				// The list's click positions are one higher than the adapter data index, hence
				// position-1. The "res" entry is the URL list built in mHandler case 1.
				List<String> list = (ArrayList<String>)listdata.get(position-1).get("res");
				if(type.equals("sp")){
					if(list.size()==1){
						if (connectMgr.getActiveNetworkInfo()==null) {
							CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networkconnectionnotopen);
						}else{
							// On Wi-Fi the video starts directly. On any other network type the
							// user must confirm first. Both paths bump the play count before
							// launching VideoNetworkActivity with request code 1.
							if (connectMgr.getActiveNetworkInfo().getType()==ConnectivityManager.TYPE_WIFI) {
								requestAddPlayertimes(infoId);
								Intent intent = new Intent(StoryinfoActivity.this,VideoNetworkActivity.class);
								intent.putExtra("url", list.get(0));
								intent.putExtra("type", type);
								startActivityForResult(intent, 1);
							}else{
								// The click listener closes over list and type, and it dismisses
								// the shared MessageDialog.dialogDel after launching the video.
								MessageDialog.confirmDialog(StoryinfoActivity.this, StringUtils.getText(StoryinfoActivity.this, R.string.prompt), StringUtils.getText(StoryinfoActivity.this, R.string.whethertocontinuetowatch), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										requestAddPlayertimes(infoId);
										Intent intent = new Intent(StoryinfoActivity.this,VideoNetworkActivity.class);
										intent.putExtra("url", list.get(0));
										intent.putExtra("type", type);
										startActivityForResult(intent, 1);
										if (MessageDialog.dialogDel.isShowing()) MessageDialog.dialogDel.dismiss();
									}
								});
							}
						}
					}else{
						CommonTools.showShortToast(StoryinfoActivity.this, R.string.unabletoplayresourcehasbeendeleted);
					}
				}else{
					// For audio, the episode's name and duration string fill the panel. The
					// duration is later compared with the timer text to detect the end of
					// playback.
					if (list.size()==0) {
						CommonTools.showShortToast(StoryinfoActivity.this, R.string.unabletoplayresourcehasbeendeleted);
						return;
					}
					currentAudioUrl = list.get(0);
					tvSetting.setText(""+listdata.get(position-1).get("name"));
					currentPlayerTime = (String)listdata.get(position-1).get("duration");
					tvAlltime.setText("/"+currentPlayerTime);
					startAudioPlayer(currentAudioUrl);
				}
			}
		});
	}
	
	/**
	 * Ignored while another page request is running. Otherwise it marks a request as running and
	 * reloads from page 1.
	 */
	@Override
	public void onRefresh() {
		// 是否已经在刷新状态
		if (refustOrMore)  return;
		// 设置状态为正在刷新
		refustOrMore = true;
		refreshListViewInBackground();
	}

	/**
	 * Same guard as onRefresh, but requests currentNum, the next unloaded page.
	 */
	@Override
	public void onLoadMore() {
		// 是否已经在刷新状态
		if (refustOrMore)  return;
		// 设置状态为正在刷新
		refustOrMore = true;
		loadMoreInBackground();
	}
	
	/**
	 * Page 1 reply replaces the adapter contents in mHandler.
	 */
	@UiThread
	void refreshListViewInBackground(){
		requestPssForSets(1);
	}
	
	/**
	 * Later-page replies are appended in mHandler.
	 */
	@UiThread
	void loadMoreInBackground(){
		requestPssForSets(currentNum);
	}
	
	/**
	 * 完成更新日期、停止刷新和加载
	 */
	private void onLoad() {
		// Stops both list indicators. It is called after every request outcome so the header and
		// footer do not stay in their loading state.
		xlvSets.stopRefresh();
		xlvSets.stopLoadMore();
		xlvSets.setRefreshTime(StringUtils.getText(this, R.string.dataloadingfailed));
	}
	
	/**
	 * 系列
	 * @param pagenum 页数
	 */
	public void requestPssForSets(final int pagenum){
		// Without an info_id or a network there is nothing to ask for. The busy flag is cleared
		// and the indicators stopped so the list stays usable.
		if(StringUtils.isEmpty(infoId)){
			CommonTools.showShortToast(this, R.string.dataloadingfailed);
			refustOrMore = false;
			onLoad();
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networkconnectionnotopen);
			refustOrMore = false;
			onLoad();
			return;
		}
		// The query is sent as JSON text: episodes of this story, ROWCOUNT (10) rows per page,
		// ordered by ascending number. For example, page 2 asks for rows 11 to 20.
		SqlQuery sq = new SqlQuery();
		sq.setTable("StoryInfoEpisode");//查询条件
		sq.setPager(pagenum, ROWCOUNT);//分页
		
		SqlConds sc = new SqlConds();
		sc.add("info_id", infoId);
		sq.addCond(sc);
		
		SqlSorts ss= new SqlSorts();
		ss.add("number","asc");
		sq.addOrder(ss);
		
		RequestParams param = new RequestParams();
		param.add("searchcontent", sq.toJsonString());
		
		// Both callbacks forward to mHandler, with arg2 carrying the page number so the handler
		// knows whether to replace or append.
		GenericResponseHandler h = new GenericResponseHandler(StoryinfoActivity.this, new LoadDatahandler(){
			@Override
			public void onSuccess(PssGenericResponse response) {
				// On success, obj holds the response's data content, which mHandler parses as
				// JSON.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = pagenum;
				msg.obj = response.getDataContent();
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(String errorCode, String errorMessage) {
				// On failure, obj carries the error message, but mHandler only looks at arg2.
				Message msg = new Message();
				msg.arg1 = 0;
				msg.arg2 = pagenum;
				msg.obj = errorMessage;
				mHandler.sendMessage(msg);
			}
		}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.STORY_FINDSTORYINFOEPISODE, param, h);
	}
	
	/**
	 * 添加故事的观看次数
	 * @param storyinfoId
	 */
	public void requestAddPlayertimes(final String storyinfoId){
		// Fire-and-forget play-count increment. Both callbacks are empty, so failures are not
		// reported.
		RequestParams param = new RequestParams();
		param.add("storyinfo_id", storyinfoId);
		GenericResponseHandler h = new GenericResponseHandler(StoryinfoActivity.this, new LoadDatahandler(){
			@Override
			public void onSuccess(PssGenericResponse response) {
			}
			
			@Override
			public void onFailure(String errorCode, String errorMessage) {
			
			}
		}, false);
		// Sent before every video launch, both on Wi-Fi and after confirmation.
		HttpClientUtil.asyncPost(PssUrlConstants.STORY_ADDPLAYERTIMES, param, h);
	}
	
	/**
	 * Back button handler: audio is stopped before the activity is removed so playback and the
	 * timer thread end with the screen.
	 */
	public void onBackBtn(View v){
		stopAudioPlayer();
		AppManager.getInstance().killActivity(StoryinfoActivity.this);
	}
	
	/**
	 * The back key does the same as onBackBtn and consumes the event. Other keys return false here
	 * without calling the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopAudioPlayer();
			AppManager.getInstance().killActivity(StoryinfoActivity.this);
            return true; 
		}else{
			return false;
		}
	}
	
	/**
	 * Runs on the main thread, the only place where views are touched for network replies, timer
	 * ticks and the audio-ready signal.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// arg1 picks the action. 0 and 1 come from requestPssForSets, 2 from
			// ChangeSecondThread, and 3 from the prepared listener in startAudioPlayer.
			switch (msg.arg1) {
				case 0://加载失败
					// A failure after the first page is shown as "reached the maximum", treating
					// it as the end of the list. A failure on page 1 asks the user to try again.
					if (msg.arg2>1) {
						CommonTools.showShortToast(StoryinfoActivity.this, R.string.uptothemaximum);
					}else{
						CommonTools.showShortToast(StoryinfoActivity.this, R.string.pleasetryagain);
					}
					refustOrMore = false;
					onLoad();
					break;
					
				case 1:
					// A null obj skips parsing but still clears the busy flag below.
					String text = String.valueOf(msg.obj);
					if (msg.obj != null) {
						dataSetsList.clear();
						JSONObject obj = JSONObject.parseObject(msg.obj.toString());
						
						// Each label name is prefixed with three spaces. substring(3) then drops
						// only the leading separator. For labels A and B the built text is "   A
						// B", and "A   B" is shown.
						JSONArray arrayLabel = JSONArray.parseArray(obj.getString("StoryInfoLabel")); 
						strLabel = "";
						for (Integer i = 0; i < arrayLabel.size(); i++) {
							strLabel+= "   "+arrayLabel.getJSONObject(i).getString("labelName");
						}
						// With no labels strLabel stays empty, so tvLabel keeps its previous text.
						if (!StringUtils.isEmpty(strLabel)&&strLabel.length()>3) {
							tvLabel.setText(strLabel.substring(3, strLabel.length()));
						}
						
						// Each episode becomes a map with keys id, name, info_id, duration, number
						// and res. The click handlers and onStartPlayer read name, duration and
						// res.
						JSONArray arrayItem = JSONArray.parseArray(obj.getString("StoryInfoEpisode")); 
						for (Integer i = 0; i < arrayItem.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", arrayItem.getJSONObject(i).getString("id"));
							map.put("name", arrayItem.getJSONObject(i).getString("name"));
							map.put("info_id", arrayItem.getJSONObject(i).getString("info_id"));
							map.put("duration", arrayItem.getJSONObject(i).getString("duration"));
							map.put("number", arrayItem.getJSONObject(i).getInteger("number"));
							// res collects every resource's "file" value in server order. An
							// episode with no resources gets an empty list.
							JSONArray array = JSONArray.parseArray(arrayItem.getJSONObject(i).getString("storyResources")); 
							List<String> list = new ArrayList<String>();
							for (Integer j = 0; j < array.size(); j++) {
								list.add(array.getJSONObject(j).getString("file"));
							}
							map.put("res", list);
							dataSetsList.add(map);
						}
						//刷新页面
						if (msg.arg2==1) {
							//第一页，直接添加动态数据
							adapterSets.setDataList(dataSetsList, true);
							// dataSetsList is cleared for every reply, so it only ever holds the
							// current page. The true flag here is what makes page 1 replace the
							// adapter data rather than extend it.
							currentNum = 2;
						}else {
							//其余页添加在后面
							adapterSets.setDataList(dataSetsList, false);
							// After pages 1, 2 and 3 load, currentNum goes 2, 3, 4.
							currentNum++;
						}
					}
					refustOrMore = false;
					onLoad();
					break;
				case 2:
					// Compares the formatted elapsed text with the episode's duration string. For
					// example, with a duration of "00:03:20", the tick showing that text stops
					// playback and resets the label. This needs the duration in the same HH:MM:SS
					// form.
					if (msg.obj.equals(currentPlayerTime)) {
						stopAudioPlayer();
						tvPlaying.setText("00:00:00");
					}else{
						tvPlaying.setText(""+msg.obj);
					}
					break;
				// Sent once the player is prepared: starts the spin animation and a fresh timer
				// thread, whose count starts from finishTime, which is 0 after stopAudioPlayer.
				case 3:
					//开始旋转动画
				 	ivRotation.startAnimation(operatingAnim);  
					changeSecondThread = new ChangeSecondThread(true);
					changeSecondThread.start();
					break;
				default:
					break;
			}
		};
	};
	//拿到返回结果 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Request code 1 is the video activity. Its non-empty "message" extra is shown as a long
	    // toast.
	    switch(requestCode){
        case 1:
        	String GoodsNO= data.getExtras().getString("message");
        	if(!StringUtils.isEmpty(GoodsNO))CommonTools.showLongToast(StoryinfoActivity.this, GoodsNO);
            break;
        default:
		}
	}
	
	/**
	 * Play button: always uses the first loaded episode, which needs exactly one non-empty
	 * resource URL, then follows the same video or audio path as an item click.
	 */
	@SuppressWarnings("unchecked")
	public void onStartPlayer(View v){
		if (connectMgr.getActiveNetworkInfo()==null) {
			CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networkconnectionnotopen);
		}else{
			// Nothing is loaded yet, or the list came back empty, so there is nothing to play.
			if (adapterSets.getDataList()==null||adapterSets.getDataList().size()==0) {
				CommonTools.showShortToast(StoryinfoActivity.this, R.string.unabletoplayresourcehasbeendeleted);
			}else{
				List<String> list = (ArrayList<String>)adapterSets.getDataList().get(0).get("res");
				// The URL check is shared by both modes here, while an item click checks video and
				// audio differently.
				if(list.size()==1&&!StringUtils.isEmpty(list.get(0))){
					if(type.equals("sp")){
						if (connectMgr.getActiveNetworkInfo().getType()==ConnectivityManager.TYPE_WIFI) {
							requestAddPlayertimes(infoId);
							Intent intent = new Intent(StoryinfoActivity.this,VideoNetworkActivity.class);
							intent.putExtra("url", list.get(0));
							intent.putExtra("type", type);
							startActivityForResult(intent, 1);
						}else{
							
							MessageDialog.confirmDialog(StoryinfoActivity.this, StringUtils.getText(StoryinfoActivity.this, R.string.prompt), StringUtils.getText(StoryinfoActivity.this, R.string.whethertocontinuetowatch), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									requestAddPlayertimes(infoId);
									Intent intent = new Intent(StoryinfoActivity.this,VideoNetworkActivity.class);
									intent.putExtra("url", list.get(0));
									intent.putExtra("type", type);
									startActivityForResult(intent, 1);
									if (MessageDialog.dialogDel.isShowing()) MessageDialog.dialogDel.dismiss();
								}
							});
						}
					}else{
						currentAudioUrl = list.get(0);
						flAudio.setVisibility(View.VISIBLE);
						tvSetting.setText(""+adapterSets.getDataList().get(0).get("name"));
						currentPlayerTime = (String)adapterSets.getDataList().get(0).get("duration");
						tvAlltime.setText("/"+currentPlayerTime);
						startAudioPlayer(currentAudioUrl);
					}
				}else{
					CommonTools.showShortToast(StoryinfoActivity.this, R.string.unabletoplayresourcehasbeendeleted);
				}
			}
		}
	}
	
	/**
	 * 播放音频
	 * @param url
	 */
	public void startAudioPlayer(String url) {
		// Disables audio-panel taps until onPrepared sets the flag back, and shows "connecting" in
		// place of the elapsed time.
		clockAudio	= false;
		tvPlaying.setText(R.string.onconnection);
		// Releases any earlier player, stops its timer and resets finishTime, so each start begins
		// at 00:00:00.
		stopAudioPlayer();
		// Playback starts asynchronously: prepareAsync returns at once, and the prepared listener
		// starts the player and posts message 3 for the UI work.
		mediaPlayer = new MediaPlayer();
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
			}
			mediaPlayer.setDataSource(this, Uri.parse(url));
			mediaPlayer.prepareAsync();
			//设置异步加载畅通后的监听
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {  
				// This runs later than startAudioPlayer itself. mediaPlayer at this point is
				// whatever the field holds then.
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
					Message msg = new Message();
					msg.arg1 = 3;
					mHandler.sendMessage(msg);
					clockAudio	= true;
				}  
			});
		} catch (IllegalArgumentException e) {
			clockAudio	= true;
			releaseFailedAudioPlayer();
		} catch (SecurityException e) {
			clockAudio	= true;
			releaseFailedAudioPlayer();
		} catch (IllegalStateException e) {
			clockAudio	= true;
			releaseFailedAudioPlayer();
		} catch (IOException e) {
			clockAudio	= true;
			releaseFailedAudioPlayer();
		}
	}

	/**
	 * Shared error path for setDataSource and prepare failures: frees the half-built player,
	 * resets the time label and tells the user the resource cannot be played.
	 */
	private void releaseFailedAudioPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		tvPlaying.setText("00:00:00");
		CommonTools.showShortToast(this, R.string.unabletoplayresourcehasbeendeleted);
	}

	/**
	 * Used for back, pause, end of track and before each new start. Clearing the flag lets the
	 * timer loop end after its current sleep.
	 */
	public void stopAudioPlayer() {
		if(changeSecondThread!=null&&changeSecondThread.isAlive()){
			changeSecondThread.setFlag(false);
		}
		// Clearing the view's animation stops the cover spin.
		ivRotation.setAnimation(null);//动画停止
		if (mediaPlayer != null) {
			if(mediaPlayer.isPlaying()) mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// A zero finishTime with a null player is what pauseOrPlaying reads as "stopped, restart
		// from the beginning".
		finishTime =0;
	}
	
	/**
	 * Audio panel tap: ignored with a toast while a player is still preparing.
	 */
	public void onClickAudio(View v){
		if(!clockAudio){
			CommonTools.showShortToast(this, R.string.onconnection);
		}else{
			pauseOrPlaying();
		}
	}
	
	/**
	 * Three cases. If playing, pause and stop the timer. If paused with some elapsed time, resume
	 * and start a new timer that continues from finishTime. If stopped with a known URL, start
	 * over.
	 */
	public void pauseOrPlaying(){
		if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {
			//停止音频播放
			ivRotation.setAnimation(null);//动画暂停
			mediaPlayer.pause();
			if(changeSecondThread!=null&&changeSecondThread.isAlive()){
				changeSecondThread.setFlag(false);
			}
		}else if(mediaPlayer!=null&&!mediaPlayer.isPlaying()&&finishTime>0){
			//动画播放
		 	ivRotation.startAnimation(operatingAnim);  
			// Resuming keeps finishTime, so after a pause at 42 seconds the next tick shows
			// 00:00:42.
			mediaPlayer.start();
			changeSecondThread = new ChangeSecondThread(true);
			changeSecondThread.start();
		}
		
		// Checked after the branches above. It only matches once stopAudioPlayer has nulled the
		// player and reset finishTime.
		if (mediaPlayer==null&&finishTime==0&&!StringUtils.isEmpty(currentAudioUrl)) {
			startAudioPlayer(currentAudioUrl);
		}
	}

	/**
	 * Any pause of the activity, including launching the video activity, stops audio and its
	 * timer.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopAudioPlayer();
	}
	
	/**
	 * Restyles every tab indicator whenever the current tab changes, using the same selected and
	 * unselected colours as initView.
	 */
	class OnTabChangedListener implements TabHost.OnTabChangeListener{

		private TabHost tabHost;
		
		public OnTabChangedListener(BaseActivity activity, TabHost tabHost) {
			this.tabHost = tabHost;
		}

		/**
		 * Walks all indicator views, giving the current tab the selected text and underline
		 * colours and the others the unselected ones.
		 */
		@Override
		public void onTabChanged(String tabId) {
			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
				//拿到这个选项卡布局 
				View tabView = tabHost.getTabWidget().getChildAt(i);
				final TextView tabString = (TextView) tabView.findViewById(R.id.tvTabtitle);
	            final View vwLabel= tabView.findViewById(R.id.vwLine);
				if(tabHost.getCurrentTab() == i){
					//选中
					tabString.setTextColor(0xFF83634E);
					vwLabel.setBackgroundColor(0xFFFF8F00);
				}else{
					tabString.setTextColor(0xFFC6AC9D);
					vwLabel.setBackgroundColor(0xFFE8E8E8);
				}
			}
		}
	}
	
	/**
	 * 歌曲播放时间表
	 */
	class ChangeSecondThread extends Thread {
		/**
		 * The loop keeps running while flag is true. stopAudioPlayer and pauseOrPlaying end it by
		 * calling setFlag(false) from the main thread.
		 */
		boolean flag = false;
		public ChangeSecondThread(boolean flag) {
			this.flag = flag;
		}
		
		public boolean isFlag() {
			return flag;
		}
	
		public void setFlag(boolean flag) {
			this.flag = flag;
		}
	
		/**
		 * Once a second it posts finishTime as HH:MM:SS to mHandler, then advances it. The first
		 * tick shows the value before the increment, so a fresh start shows 00:00:00.
		 */
		@Override
		public void run() {
			while (flag) {
				Message msg = new Message();
				msg.arg1 = 2;
				// Under a minute, the seconds are zero-padded. For example, 7 gives "00:00:07" and
				// 42 gives "00:00:42".
				if(finishTime<60){
					//少于1分钟
					if(finishTime<10) msg.obj = "00:00:0"+finishTime;
					else msg.obj = "00:00:"+finishTime;
				}else if(finishTime>=60&&finishTime<3600){
					//大于等于1分钟,少于1小时
					int iMinute = finishTime/60;
					// From 60 to 3599 seconds, iMinute and iSecond split the count. For example,
					// 75 gives 1 and 15, so "00:01:15".
					int iSecond = finishTime%60;
					if (iMinute<10) {
						if (iSecond<10) msg.obj = "00:0"+iMinute+":0"+iSecond;
						else msg.obj = "00:0"+iMinute+":"+iSecond;
					}else{
						if (iSecond<10) msg.obj = "00:"+iMinute+":0"+iSecond;
						else msg.obj = "00:"+iMinute+":"+iSecond;
					}
				}else if(finishTime<356400){
					//大于等于1小时小于99小时：
					int iMinute = finishTime/3600;
					// From one hour up to 356400 seconds (99 hours), iMinute holds hours, iSecond
					// minutes and iMillis seconds. For example, 3725 gives 1, 2 and 5, so
					// "01:02:05". Beyond that the text is fixed at "99:99:99".
					int iSecond = finishTime%3600/60;
					int iMillis = finishTime%3600%60;
					if (iMinute<10) {
						if (iSecond<10) {
							if (iMillis<10) msg.obj = "0"+iMinute+":0"+iSecond+":0"+iMillis;
							else msg.obj = "0"+iMinute+":0"+iSecond+":"+iMillis;
						}else{
							if (iMillis<10) msg.obj = "0"+iMinute+":"+iSecond+":0"+iMillis;
							else msg.obj = "0"+iMinute+":"+iSecond+":"+iMillis;
						}
					}else{
						if (iSecond<10) {
							if (iMillis<10) msg.obj = ""+iMinute+":0"+iSecond+":0"+iMillis;
							else msg.obj = ""+iMinute+":0"+iSecond+":"+iMillis;
						}else{
							if (iMillis<10) msg.obj = ""+iMinute+":"+iSecond+":0"+iMillis;
							else msg.obj = ""+iMinute+":"+iSecond+":"+iMillis;
						}
					}
				}else{
					//大于等于99小时
					msg.obj = "99:99:99";
				}
				// The formatted text goes to mHandler case 2, which updates the label or stops
				// playback when it matches the duration.
				mHandler.sendMessage(msg);
				// Incremented after posting, so the next tick shows one second more.
				finishTime++;
				//隔一秒读一次
				try {
					// An interrupt only cuts this sleep short. The loop still runs until flag is
					// cleared.
					sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
