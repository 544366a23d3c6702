/*
 * Shows one conversation thread as a two-sided chat list and lets the signed-in user post replies
 * to it. The opening message comes from the launching Intent. Further rows are fetched page by
 * page through getCommunicationDtl, whose callbacks post a Message to mHandler. mHandler turns
 * each row into a ChatEntity, skips ids already recorded in mapTopic, and places the rest in
 * chatList according to the request's direction. ChatAdapter renders chatList with incoming
 * entries on the left and the user's own on the right. send saves a reply in a background task,
 * appends it locally when the save returns a result, then updates the thread's sender state in a
 * second task.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.ReturnTableList;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The activity is also the XListView pull listener: pulling down calls onRefresh and pulling up
 * calls onLoadMore, and both end in getCommunicationDtl.
 */
public class CommunicationReplyActivity extends BaseActivity implements XListView.IXListViewListener{

	/**
	 * Controls
	 */
	private EditText contentEditText = null;
	private Button sendButton;
	private ImageView imgBack;
	private TextView tvTitle;
	private XListView chatListView;

	/**
	 * 聊天列表数据集合
	 */
	private List<ChatEntity> chatList = new ArrayList<CommunicationReplyActivity.ChatEntity>();
	/**
	 * 聊天列表适配器
	 */
	private ChatAdapter chatAdapter = null;
	/**
	 * Used as a set of communicatedtl_id values already in chatList; the values are always true.
	 * All three load directions and send share it, so a row that is fetched twice, or a sent reply
	 * that later comes back from the server, is added only once.
	 */
	private Map<String, Boolean> mapTopic = new HashMap<String, Boolean>();
	/**
	 * Built in initActivity: disk cache only, downsampling by powers of two, and RGB_565, which
	 * uses 2 bytes per pixel instead of 4 for the avatar bitmaps.
	 */
	private DisplayImageOptions ImgOptions;
	private String title;
	private String content;
	private String senderName;
	private String receiverName;
	private String senderTime;
	private String senderImgurl;
	/**
	 * Avatar URL of the signed-in user, used for rows with send type 1 and for the user's own
	 * replies; senderImgurl is used for everyone else.
	 */
	private String teacherImgurl;
	/**
	 * Sent as communicatedtl_sender with each reply.
	 */
	private String currentEmpID;
	/**
	 * Thread id from the "titleId" extra, sent as communicate_id in every query and save.
	 */
	private String titleID;
	BaseApplication baseApplication ;

	/**
	 * Page requested by onRefresh. It starts at 1, the page that initViews loads, and each
	 * pull-down adds one before the request, so the first refresh asks for page 2 and the next for
	 * page 3. Nothing decreases it.
	 */
	private int startPage = 1;
	/**
	 * Page size sent as "count" with every query.
	 */
	private int count = 10;

	/**
	 * The pattern gives 19 characters, the same length the handler keeps from server send times,
	 * so local and fetched times look alike.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Created with the no-argument constructor while the activity object is built, so it uses the
	 * main looper. handleMessage therefore runs on the UI thread, which is why list and adapter
	 * changes are made here and not in the HTTP callbacks.
	 */
	@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
	private Handler mHandler = new Handler() {

		@SuppressWarnings({ "unused", "unchecked" })
        @Override
		public void handleMessage(Message msg) {
			// arg1 1 carries a map with "direction" and "dataContent"; arg1 2 means failure or no
			// data; any other value is ignored.
			switch (msg.arg1) {

			case 1:

				dismissLoadingDialog();

				Map<String, Object> map1 = (HashMap<String, Object>) msg.obj;
				List<Map<String, String>> list =  (List<Map<String, String>>) map1.get("dataContent");

				// direction is the Integer passed to getCommunicationDtl: 0 for the first load
				// from initViews, -1 from onLoadMore, 1 from onRefresh.
				switch (Integer.parseInt(map1.get("direction").toString())) {
				// First load: unseen rows are appended after the opening message taken from the
				// Intent.
				case 0://
					for(int i=0;i<list.size();i++){
						ChatEntity item = new ChatEntity();
						Map<String, String> dic = list.get(i);
						String c_id = CommonTools.getStringByMap(dic, "communicatedtl_id");
						// Send type 1 marks a row from the signed-in user, shown on the right with
						// teacherImgurl and receiverName; any other number is shown on the left as
						// the other party. parseInt throws on a missing or non-numeric value.
						int type = Integer.parseInt(CommonTools.getStringByMap(dic, "communicatedtl_sendtype"));
						String contents = CommonTools.getStringByMap(dic, "communicatedtl_content");
						// Keeps the first 19 characters, the length of "yyyy-MM-dd HH:mm:ss",
						// dropping anything after the seconds. A value shorter than 19 characters
						// throws StringIndexOutOfBoundsException.
						String contentTime = CommonTools.getStringByMap(dic, "communicatedtl_sendtime").substring(0, 19);
						// Rows already in mapTopic are skipped, so a repeated page adds nothing.
						if(!mapTopic.containsKey(c_id)){
							if(type == 1){
								item.setComeMsg(false);
								item.setUserImage(teacherImgurl);
								item.setUserName(receiverName);
							}else {
								item.setComeMsg(true);
								item.setUserImage(senderImgurl);
								item.setUserName(senderName);
							}
							item.setContent(contents);
							item.setChatTime(contentTime);
							chatList.add(item);
							mapTopic.put(c_id, true);
						}
					}

					break;
				// Load more always asks for page 1 (see onLoadMore) and appends only rows not yet
				// seen, so new replies on that page reach the bottom of the list.
				case -1:
					chatListView.setRefreshTime(StringUtils.getText(CommunicationReplyActivity.this, R.string.refresh));
					for(int i=0;i<list.size();i++){
						Map<String, String> dic = list.get(i);
						String c_id = CommonTools.getStringByMap(dic, "communicatedtl_id");
						if(!mapTopic.containsKey(c_id)){
							ChatEntity item = new ChatEntity();
							int type = Integer.parseInt(CommonTools.getStringByMap(dic, "communicatedtl_sendtype"));
							String contents = CommonTools.getStringByMap(dic, "communicatedtl_content");
							String contentTime = CommonTools.getStringByMap(dic, "communicatedtl_sendtime").substring(0, 19);
							if(type == 1){
								item.setComeMsg(false);
								item.setUserImage(teacherImgurl);
								item.setUserName(receiverName);
							}else {
								item.setComeMsg(true);
								item.setUserImage(senderImgurl);
								item.setUserName(senderName);
							}
							item.setContent(contents);
							item.setChatTime(contentTime);
							chatList.add(item);
							mapTopic.put(c_id, true);
						}
					}
					// Ends the footer's loading state once the new rows are in chatList.
					chatListView.stopLoadMore();
					break;
				// Refresh: unseen rows of page startPage are first gathered in listChat, then
				// inserted at the front in the server's order. Example: if chatList holds the
				// Intent message and rows A and B, and page 2 brings C and D, the list becomes C,
				// D, Intent message, A, B.
				case 1:
					SimpleDateFormat simpleDateFormat2=new SimpleDateFormat(
							"HH:mm:ss");
					// The refresh label shows the current time of day.
					chatListView.setRefreshTime(simpleDateFormat2.format(new Date(System.currentTimeMillis())));

					List<ChatEntity> listChat = new ArrayList<CommunicationReplyActivity.ChatEntity>();

					for(int i=0;i<list.size();i++){
						String c_id = list.get(i).get("communicatedtl_id").toString();
						if(!mapTopic.containsKey(c_id)){
							ChatEntity item = new ChatEntity();
							Map<String, String> dic = list.get(i);
							String contid = CommonTools.getStringByMap(dic, "communicatedtl_id");
							int type = Integer.parseInt(CommonTools.getStringByMap(dic, "communicatedtl_sendtype"));
							String contents = CommonTools.getStringByMap(dic, "communicatedtl_content");
							String contentTime = CommonTools.getStringByMap(dic, "communicatedtl_sendtime").substring(0, 19);
							if(type == 1){
								item.setComeMsg(false);
								item.setUserImage(teacherImgurl);
								item.setUserName(receiverName);
							}else {
								item.setComeMsg(true);
								item.setUserImage(senderImgurl);
								item.setUserName(senderName);
							}
							item.setContent(contents);
							item.setChatTime(contentTime);
							listChat.add(item);
							mapTopic.put(contid, true);
						}
					}
					// Skips the insert when every row on the page was already known.
					if(listChat.size()>0)
						chatList.addAll(0,listChat);
					chatListView.stopRefresh();
					break;

				default:
					break;
				}
				// One notify covers all three directions and runs even when no row was new.
				chatAdapter.notifyDataSetChanged();

				break;
			// Failure or empty response: the dialog and both XListView indicators are closed,
			// leaving the list unchanged so the user can pull again.
			case 2:

				dismissLoadingDialog();

				chatListView.stopLoadMore();
				chatListView.stopRefresh();
				break;
			}
		}


	};

    public CommunicationReplyActivity() {
        // Passes the chat screen layout id to BaseActivity's constructor.
        super(R.layout.activity_communication_reply);
    }

	/**
	 * Reads the Intent extras and the signed-in user's data, builds the list and its adapter, and
	 * wires the controls. mHandler's data branch uses chatAdapter and chatListView, which are
	 * assigned here.
	 */
	@Override
	protected void initActivity() {
		super.initActivity();
		baseApplication = (BaseApplication)getApplication();
		Intent intent = getIntent();
		titleID = intent.getStringExtra("titleId");
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		senderName = intent.getStringExtra("sendName");
		// The signed-in user's name, so it labels rows with send type 1 although it is called the
		// receiver.
		receiverName = baseApplication.getUserName();
		senderTime = intent.getStringExtra("sendTime");
		// Both avatar URLs are DOWNLOAD_IMG plus a path; a missing extra appends the text "null".
		senderImgurl = PssUrlConstants.DOWNLOAD_IMG+intent.getStringExtra("parentalImg");
		teacherImgurl = PssUrlConstants.DOWNLOAD_IMG+baseApplication.getUserHeadImg();
		currentEmpID = baseApplication.getUserId_2();

		ImgOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(false)//加载图片时不在内存中缓存
				.cacheOnDisk(true)//加载图片时会在磁盘中加载缓存
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		contentEditText = (EditText)findViewById(R.id.chatcontent);
		sendButton = (Button)findViewById(R.id.sendchatBtn);
		imgBack = (ImageView)findViewById(R.id.imgBack);
		tvTitle = (TextView)findViewById(R.id.tvTitle);

		tvTitle.setText(title);
		tvTitle.getPaint().setFakeBoldText(true);
		// Lets a long title scroll inside the TextView.
		tvTitle.setMovementMethod(ScrollingMovementMethod.getInstance());
		// The opening message is always the first entry before any fetch and is marked as
		// incoming. It is not recorded in mapTopic.
		ChatEntity entity = new ChatEntity();
		entity.setChatTime(senderTime);
		entity.setComeMsg(true);
		entity.setUserName(senderName);
		entity.setUserImage(senderImgurl);
		entity.setContent(content);
		chatList.add(entity);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text shows a toast; text made only of spaces is not empty and is sent.
				if(!contentEditText.getText().toString().equals("")){
					send();
				}else{
					CommonTools.showShortToast(CommunicationReplyActivity.this, R.string.contentisempty);
				}

			}
		});
		chatListView = (XListView)findViewById(R.id.chatlistview);
		chatAdapter = new ChatAdapter(CommunicationReplyActivity.this,chatList);
		chatListView.setAdapter(chatAdapter);
		chatListView.setXListViewListener(this);
		chatListView.setPullLoadEnable(true);
		chatListView.setPullRefreshEnable(true);
	}

	@Override
	protected void initViews() {
		// First load: page 1 with the page size, direction 0, so the rows are appended.
		getCommunicationDtl(titleID,""+startPage,""+count,0);
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * Returns the launching Intent with RESULT_OK, the same result the back key sets in onKeyDown.
	 */
	public void onBackBtn(View v){
		this.setResult(RESULT_OK,getIntent());
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets the same result as onBackBtn before finishing; every key, back
		// included, is then also passed to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.setResult(RESULT_OK,getIntent());
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 聊天数据实体类
	 */
	public class ChatEntity{
		/**
		 * 用户头像
		 */
		private String userImageUrl;
		/**
		 * 用户名
		 */
		private String userName;
		/**
		 * 聊天的内容
		 */
		private String content;
		/**
		 * 聊天时间
		 */
		private String chatTime;
		/**
		 * 是否接收信息
		 */
		private boolean isComeMsg;

		/**
		 * 获取用户头像
		 * @return
		 */
		public String getUserImage(){
			return userImageUrl;
		}

		/**
		 * 设置用户头像
		 * @param userImgUrl
		 */
		public void setUserImage(String userImgUrl){
			this.userImageUrl = userImgUrl;
		}

		/**
		 * 获取用户名
		 * @return
		 */
		public String getUserName() {
			return userName;
		}

		/**
		 * 设置用户名
		 *
		 * @param userName
		 */
		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		/**
		 * 获取聊天的时间
		 * @return
		 */
		public String getChatTime() {
			return chatTime;
		}

		/**
		 * 设置聊天时间
		 *
		 * @param chatTime
		 */
		public void setChatTime(String chatTime) {
			this.chatTime = chatTime;
		}

		/**
		 * 获取是否接收信息
		 * @return
		 */
		public boolean isComeMsg() {
			// true puts the entry on the left side in ChatAdapter; false puts it on the right.
			return isComeMsg;
		}

		/**
		 * 设置是否接收信息
		 * @param isComeMsg
		 */
		public void setComeMsg(boolean isComeMsg) {
			this.isComeMsg = isComeMsg;
		}
	}
	/**
	 * Pull-down: advances startPage and requests that page with direction 1, so the handler
	 * prepends the returned rows.
	 */
	@Override
    public void onRefresh() {
		startPage +=1;
		getCommunicationDtl(titleID,""+startPage,""+count,1);
    }


    /**
     * Pull-up: always asks for page 1 with direction -1 and leaves startPage unchanged; rows
     * already shown are dropped in the handler.
     */
    @Override
    public void onLoadMore() {
    	getCommunicationDtl(titleID,"1",""+count,-1);
    }

	/**
	 * 消息列表适配器
	 */
	@SuppressLint("InflateParams")
	private class ChatAdapter extends BaseAdapter{
		/**
		 * 上下文
		 */
		private Context context = null;
		/**
		 * The same list object as the activity's chatList, handed over in the constructor, so rows
		 * added by the handler or by send appear after notifyDataSetChanged.
		 */
		private List<ChatEntity> chatList = null;
		/**
		 * 填充器
		 */
		private LayoutInflater inflater = null;
		/**
		 * 接收信息
		 */
		private int COME_MSG = 0;
		/**
		 * 发送信息
		 */
		private int TO_MSG =1;

		public ChatAdapter(Context context,List<ChatEntity> chatList){
			this.context = context;
			this.chatList = chatList;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Type 0 for incoming and 1 for the user's own rows; getViewTypeCount returns the matching
		 * 2 so ListView recycles a row only into a row of the same type.
		 */
		@Override
		public int getItemViewType(int position) {
			if(chatList.get(position).isComeMsg()){
				return COME_MSG;
			}else{
				return TO_MSG;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatHolder holder = null;
			// A new row is inflated once and its child views are cached in a ChatHolder tag;
			// recycled rows read the holder back instead of searching again.
			if(convertView == null){
				holder = new ChatHolder();

				convertView = inflater.inflate(R.layout.listview_item_exchange, null);
				holder.layLeft = (LinearLayout)convertView.findViewById(R.id.layLeft);
				holder.layRight = (LinearLayout)convertView.findViewById(R.id.layRight);

				holder.tvLeftContent = (TextView)convertView.findViewById(R.id.tvLeftContent);
				holder.tvRightContent = (TextView)convertView.findViewById(R.id.tvRightContent);
				holder.tvLeftName = (TextView)convertView.findViewById(R.id.tvLeftName);
				holder.tvRightName = (TextView)convertView.findViewById(R.id.tvRightName);
				holder.ivLeftHead = (ImageView)convertView.findViewById(R.id.ivLeftHead);
				holder.ivRightHead = (ImageView)convertView.findViewById(R.id.ivRightHead);
				holder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);

				convertView.setTag(holder);

			}else{
				holder = (ChatHolder) convertView.getTag();
			}

			// Both sides live in one item layout; the unused half is set to GONE so it takes no
			// space.
			if(chatList.get(position).isComeMsg()){
				//接收信息
				holder.layLeft.setVisibility(View.VISIBLE);
				holder.layRight.setVisibility(View.GONE);

				holder.tvLeftContent.setText(chatList.get(position).getContent());
				holder.tvLeftName.setText(chatList.get(position).getUserName());
                // Final copy so the anonymous listener can reach this row's views.
                final ChatHolder chatHolder = holder;
				ImageLoader.getInstance().displayImage(chatList.get(position).getUserImage(), holder.ivLeftHead,
						ImgOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri,View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
						// A failed load shows the default drawable.
						chatHolder.ivLeftHead.setImageResource(R.drawable.defaulting);
					}
					@Override
					public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
						// The loaded bitmap is replaced by the one ImageTool.transformCircle
						// returns.
						chatHolder.ivLeftHead.setImageBitmap(ImageTool.transformCircle(loadedImage));

					}
					@Override
					public void onLoadingCancelled(String imageUri,View view) {
					}
				});
			}else{
				//发送信息
				holder.layLeft.setVisibility(View.GONE);
				holder.layRight.setVisibility(View.VISIBLE);

				holder.tvRightContent.setText(chatList.get(position).getContent());
				holder.tvRightName.setText(chatList.get(position).getUserName());
                final ChatHolder chatHolder = holder;
				ImageLoader.getInstance().displayImage(chatList.get(position).getUserImage(), holder.ivRightHead,
						ImgOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri,View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
						chatHolder.ivRightHead.setImageResource(R.drawable.defaulting);
					}
					@Override
					public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
						chatHolder.ivRightHead.setImageBitmap(ImageTool.transformCircle(loadedImage));

					}
					@Override
					public void onLoadingCancelled(String imageUri,View view) {
					}
				});
			}

			// The time row is filled for both sides.
			holder.tvTime.setText(chatList.get(position).getChatTime());

			return convertView;
		}

        /**
         * Caches the child views of one item layout so getView does not look them up again for
         * recycled rows.
         */
        private class ChatHolder{
			TextView tvTime,tvLeftName,tvLeftContent,tvRightName,tvRightContent;
			ImageView ivLeftHead,ivRightHead;
			LinearLayout layLeft,layRight;
		}
	}

	/**
	 * Posts a page query for a thread. direction is not sent; it only travels to mHandler, where
	 * it chooses where the rows go. Both outcomes reach mHandler as Messages instead of touching
	 * views here.
	 */
	protected void getCommunicationDtl(String communicateId,String startPage,String count,final Integer direction) {

		LoadDatahandler dataHandler = new LoadDatahandler() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(PssGenericResponse response) {
				// A null response or a missing data object counts as failure (arg1 2), which stops
				// the indicators without changing the list.
				if(response == null || response.getConcreteDataObject() == null){
					Message msg = new Message();
					msg.arg1 = 2;
					mHandler.sendMessage(msg);
				}
				else {

					// The data object is cast to a list of row maps keyed by communicatedtl_
					// column names.
					List<Map<String, String>> pssUsers = (List<Map<String, String>>) response.getConcreteDataObject();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("direction", direction);
					map.put("dataContent",pssUsers);
					Message msg = new Message();
					msg.obj = map;
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(String error, String pssRetun) {
				Message msg = new Message();
				msg.arg1 = 2;
				mHandler.sendMessage(msg);
			}
		};
		// 传递参数
		RequestParams params = new RequestParams();
		// Request fields: session and nursery ids from BaseApplication, the thread id, and the
		// page number and page size as strings.
		params.add("s_id", BaseApplication.getSessionId());
		params.add("nursery_id", BaseApplication.getOuId());
		params.add("communicate_id", communicateId);
		params.add("startpage", startPage);
		params.add("count", count);
		GenericResponseHandler handler = new GenericResponseHandler(this, dataHandler);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_COMMUNIDETAIL, params, handler);
	}

	private void send(){

		final String com_Content = contentEditText.getText().toString();
		// Checks again for empty text, with a different message from the click listener's.
		if(com_Content.equals("")){
			CommonTools.showShortToast(CommunicationReplyActivity.this, R.string.pleaseenteraconversation);
		}else {
			Map<String, Object> map = new HashMap<String, Object>();
			// Time and id are fixed before the task starts, so the saved row and the local entry
			// share them.
			final String sendTime = dateFormat.format(new Date(System.currentTimeMillis()));
			// Id made on the device. After a successful save it goes into mapTopic, so when a
			// later load returns this row it is skipped.
			final String communicatedtl_id = UUID.randomUUID().toString();
			map.put("communicate_id", titleID);
			map.put("communicatedtl_id", communicatedtl_id);
			map.put("communicatedtl_content", com_Content);
			map.put("communicatedtl_sender", currentEmpID);
			map.put("communicatedtl_sendtime", sendTime);
			// Send type 1 is the value the handler draws as the user's own row; state starts at 0.
			map.put("communicatedtl_sendtype", 1);
			map.put("communicatedtl_state", 0);

			// map is passed as the task's only argument and read back as params[0].
			putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
				// Stays null when params are missing or the save throws; onPostExecute checks this
				// field rather than the Boolean result.
				ReturnTableList returnTableList;
				@Override
				protected void onPreExecute() {
				}

				@Override
				protected Boolean doInBackground(Map<String, Object>... params) {

					try {
						if (params == null || params.length == 0) {
							return false;
						}
						BindItem itemCommunicatedtl = new BindItem();

						itemCommunicatedtl.put("communicatedtl_id", params[0].get("communicatedtl_id").toString());
						itemCommunicatedtl.put("communicate_id", params[0].get("communicate_id").toString());
						itemCommunicatedtl.put("communicatedtl_content", params[0].get("communicatedtl_content").toString());
						itemCommunicatedtl.put("communicatedtl_sender", params[0].get("communicatedtl_sender").toString());
						itemCommunicatedtl.put("communicatedtl_sendtime", params[0].get("communicatedtl_sendtime").toString());
						// Send type and state go back from Object to int, so BindItem holds
						// numbers for those columns.
						itemCommunicatedtl.put("communicatedtl_sendtype", Integer.parseInt(params[0].get("communicatedtl_sendtype").toString()));
						itemCommunicatedtl.put("communicatedtl_state", Integer.parseInt(params[0].get("communicatedtl_state").toString()));
						itemCommunicatedtl.setStatus(StatusType.New);

						// Saves the reply as a new CommunicateDtl record keyed by
						// communicatedtl_id.
						returnTableList = Webservice.SaveData("CommunicateDtl", "","communicatedtl_id",itemCommunicatedtl);

					} catch (Exception e) {
						return false;
					}
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);

					// The reply is shown only when the save returned a result; otherwise nothing
					// changes and the typed text stays in the box.
					if (returnTableList != null) {

						ChatEntity entityMySelf = new ChatEntity();
						entityMySelf.setChatTime(sendTime);
						entityMySelf.setContent(com_Content);
						entityMySelf.setComeMsg(false);
						entityMySelf.setUserName(baseApplication.getUserName());
						entityMySelf.setUserImage(teacherImgurl);
						chatList.add(entityMySelf);

						chatAdapter.notifyDataSetChanged();
						// Scrolls to the reply just appended at the end.
						chatListView.setSelection(chatList.size()-1);
						contentEditText.setText("");

						mapTopic.put(communicatedtl_id, true);
						CommonTools.showShortToast(CommunicationReplyActivity.this,R.string.sendsuccess);

						//隐藏键盘
                        if (getCurrentFocus() != null)
                        {
                            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(
                                            getCurrentFocus().getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                      //更新发送者状态
						putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
							@Override
							protected void onPreExecute() {
							}

							// The map argument only satisfies the params check; the update uses
							// titleID. It marks the Communicate row with sender state 1 and the
							// current time as a modification. The result and any exception are
							// ignored, and no onPostExecute follows.
							@Override
							protected Boolean doInBackground(Map<String, Object>... params) {

								try {
									if (params == null || params.length == 0) {
										return false;
									}

									BindItem itemCommunicate = new BindItem();
									itemCommunicate.put("communicate_id", titleID);
									itemCommunicate.put("communicate_senderstate", 1);
									itemCommunicate.put("communicate_updatetime", dateFormat.format(new Date(System.currentTimeMillis())));
									itemCommunicate.setStatus(StatusType.Modify);

									// The return value of this save is not used.
									Webservice.SaveData("Communicate", "1", "communicate_senderstate", itemCommunicate);

								} catch (Exception e) {
									return false;
								}

								return true;
							}

						}, map);
					}
				}

			}, map);

		}
	}


}
