/*
 * Shows a class's shared post feed and lets the user add posts, filter by date and page through
 * results. getHttpResponse or getFilterMsg sends an asynchronous POST. Its callback posts a
 * Message to mHandler, keyed by arg1, and mHandler either replaces or extends the adapter's rows
 * through initXListData and then stops the list's refresh indicators. The refustOrMore flag, the
 * page counter, bestTime and filterStartTime are shared by the refresh, load-more, filter and
 * activity-result paths: filterStartTime being null selects the plain feed over the date-filtered
 * query. The date dialog writes its picks back through the same handler using codes 10 and 11.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.components.FriendCircleMultiPost;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleCommentEntity;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.FriendCircleListViewAdapter;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.UiThread;

/**
 * 亲友圈
 */
@SuppressLint("SimpleDateFormat")
public class FriendCircleActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Pull-to-refresh list; this activity is registered as its listener for onRefresh and
	 * onLoadMore.
	 */
	private XListView listView;
	/** 上传的可视布局 */
	private LinearLayout layLoading;
	/** 实时网速 */
	private TextView tvSpeed;
	/** 进度条 */
	private ProgressBar pbLoading;
	private TextView tvTitle;
	private LinearLayout layMessage;
	private LinearLayout layVideo;
	private LinearLayout layTime;
	private LinearLayout layAddChoice;
	private LinearLayout layNewmail;
	private LinearLayout ll_link;
	/**
	 * True while a first-page load is outstanding. It is cleared when the first page arrives or
	 * any load ends via MORELAST, and onRefresh starts a new request only when it is false, so
	 * refreshes cannot overlap.
	 */
	private boolean refustOrMore = true;
	/**
	 * Number of successful loads since the last reset, sent as startpage on load-more; after page
	 * 0 succeeds it becomes 1, so the next load-more asks for "1".
	 */
	private int page = 0;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String currentGcid; // 当前选中班级id
	/**
	 * Time of the last full refresh, sent as newTime on load-more so later pages are anchored to
	 * that moment, while first-page requests send "0".
	 */
	private String bestTime = null;
	private FriendCircleMultiPost post = null;
	private FriendCircleListViewAdapter friendCircleListViewAdapter;
	private EditText timePicker;
	/**
	 * Three voice icons decoded once in initViews, handed out by the getters and recycled in
	 * onDestroy.
	 */
	private Bitmap voiceBitmap;
	private Bitmap voiceBitmap1;
	private Bitmap voiceBitmap2;
	private String defaultStartTime; // 默认开始时间
	private String defaultEndTime; // 默认结束时间
	private int mYear; // 年
	private int mMonth; // 月
	private int mDay; // 日
	private EditText startTime; // 开始时间
	private EditText endTime; // 结束时间
	private String dateSelectedTime; // 时间选择（用来截取月，日）
	private String filterStartTime; // 已确认的筛选开始时间
	private String filterEndTime; // 已确认的筛选结束时间
	/**
	 * Suffixes appended to the picked days so the filter range runs from the start day at midnight
	 * through the end day at 23:59:59.
	 */
	String time1 = " 00:00:00";
	String time2 = " 23:59:59";

	/** 获取圈子信息成功 */
	private static final int MSG_GET_FRIENDCIRCLEINFO = 1;
	/** 获取更多圈子信息成功 */
	private static final int MSG_GET_FRIENDCIRCLEINFO_MORE = 2;

	/**
	 * Activity request codes; they share numbers with the arg1 message codes but are only compared
	 * in onActivityResult, so the overlap with MSG_GET_FRIENDCIRCLEINFO_MORE does not collide.
	 */
	private static final int INTENT_ADD_FRINEDCIRCLEINFO = 2;
	/**
	 * Handled for messages posted through mHandler, which is also passed to the list adapter.
	 */
	private static final int MSG_SEND_FRIENDCIRCLEINFO = 4;
	private static final int LINK_ADD = 3;
	/** 加载失败或没有更多数据 */
	private static final int MORELAST = 5;
	/** 发送失败 */
	private static final int MSG_ERROR = -1;

	/**
	 * Every UI update from network callbacks, the date picker and the adapter funnels through
	 * here, switching on arg1 rather than what; it is created as a field on the main thread, so
	 * its messages run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case MSG_ERROR:
				layAddChoice.setVisibility(View.GONE);
				layNewmail.setVisibility(View.VISIBLE);
				layLoading.setVisibility(View.GONE);
				CommonTools.showShortToast(FriendCircleActivity.this, R.string.failinsend);
				break;
			case MSG_GET_FRIENDCIRCLEINFO:
				// A first-page result replaces the list, so the old rows are cleared before the
				// new ones are added.
				friendCircleListViewAdapter.clear();
				initXListData(msg.obj);
				friendCircleListViewAdapter.notifyDataSetChanged();
				onLoad();
				// Re-enables pull-to-refresh now that the first page has arrived.
				refustOrMore = false;
				break;
			case MSG_GET_FRIENDCIRCLEINFO_MORE:
				initXListData(msg.obj);
				friendCircleListViewAdapter.notifyDataSetChanged();
				onLoad();
				break;
			case MSG_SEND_FRIENDCIRCLEINFO:
				// An obj of "delete" marks a removal; any other value is treated as a finished
				// publish, which restores the add button and hides the upload bar.
				if (msg.obj != null && msg.obj.equals("delete")) {
					CommonTools.showShortToast(FriendCircleActivity.this, R.string.deletesuccess);
				} else {
					layAddChoice.setVisibility(View.GONE);
					layNewmail.setVisibility(View.VISIBLE);
					layLoading.setVisibility(View.GONE);
					CommonTools.showShortToast(FriendCircleActivity.this, R.string.publishsuccess);
				}
				break;
			case MORELAST:
				onLoad();
				refustOrMore = false;
				break;
			// Upload progress: obj is the byte count so far. The speed text keeps the part after
			// its backslash (the total written by case 7) and replaces the part before it. For
			// example, "0.0MB\2.50MB" with obj 1048576 becomes "1.00MB\2.50MB". The Long cast or a
			// missing backslash throws, and the empty catch swallows it.
			case 6:
				if (pbLoading != null && msg.obj != null) {
					pbLoading.setProgress(Integer.parseInt(msg.obj.toString()));
				}
				if (tvSpeed != null) {
					try {
						String[] strs = tvSpeed.getText().toString().split("\\\\");
						tvSpeed.setText(getFormatSize(((Long) msg.obj).longValue()) + "\\" + strs[1]);
					} catch (Exception e) {
					}
				}
				break;
			// Upload start: obj is the total size, used both as the bar's maximum and as the right
			// half of the speed text.
			case 7:
				if (pbLoading != null && msg.obj != null) {
					pbLoading.setMax(Integer.parseInt(msg.obj.toString()));
				}
				if (tvSpeed != null) {
					tvSpeed.setText("0.0MB" + "\\" + getFormatSize(((Long) msg.obj).longValue()));
				}
				break;

			// Copies the picker result into the dialog field and keeps it as the current default
			// for that end of the range.
			case 10:// 日期选择，取结束时间
				endTime.setText(dateSelectedTime);
				defaultEndTime = dateSelectedTime;
				break;
			case 11:// 日期选择，取开始时间
				startTime.setText(dateSelectedTime);
				defaultStartTime = dateSelectedTime;
				break;
			}
		};
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The activity finishes without passing the back key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 当前返回键时，直接finish掉
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Hands the layout id to BaseActivity.
	 */
	public FriendCircleActivity() {
		super(R.layout.activity_friendcircle);
	}

	/**
	 * Decodes the icons, binds views and wires listeners. The first page is requested and the
	 * adapter created only when a grade class with a non-empty id exists; otherwise the list is
	 * left without an adapter.
	 */
	@Override
	protected void initViews() {
		voiceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.audio_voice);
		voiceBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.audio_voice1);
		voiceBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.audio_voice2);

		layLoading = (LinearLayout) findViewById(R.id.layLoading);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		tvSpeed = (TextView) findViewById(R.id.tvSpeed);
		listView = (XListView) findViewById(R.id.listView);
		layMessage = (LinearLayout) findViewById(R.id.layMessage);
		layVideo = (LinearLayout) findViewById(R.id.layVideo);
		layTime = (LinearLayout) findViewById(R.id.layTime);
		layAddChoice = (LinearLayout) findViewById(R.id.layAddChoice);
		ll_link = (LinearLayout) findViewById(R.id.ll_link);
		layNewmail = (LinearLayout) findViewById(R.id.layNewmail);

		layNewmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the button is not on screen a toast asks the user to wait; otherwise each
				// tap toggles the add-choice menu.
				if (!layNewmail.isShown()) {
					CommonTools.showShortToast(FriendCircleActivity.this, R.string.pleaseuploadlater);
					return;
				}
				if (layAddChoice.isShown()) {
					layAddChoice.setVisibility(View.GONE);
				} else {
					layAddChoice.setVisibility(View.VISIBLE);
				}
			}

		});
		ll_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendCircleActivity.this, HairPageActivity.class);
				// Returns through LINK_ADD, which reloads the first page in onActivityResult.
				startActivityForResult(intent, LINK_ADD);
			}
		});
		layMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting needs a class id; without one only a toast is shown.
				if (StringUtils.isEmpty(currentGcid)) {
					CommonTools.showShortToast(FriendCircleActivity.this, R.string.errornoclassinformation);
					return;
				}
				layAddChoice.setVisibility(View.GONE);
				// While a first-page load is outstanding, the editor opens only if no image upload
				// is running; otherwise it always opens.
				if (refustOrMore) {
					if (post != null && post.isStartUpdownImage()) {
						// 当图片正在上传时，点击Item无反映
					} else {
						Intent intent = new Intent(FriendCircleActivity.this, AddCircleInfoActivity.class);
						startActivityForResult(intent, INTENT_ADD_FRINEDCIRCLEINFO);
					}
				} else {
					Intent intent = new Intent(FriendCircleActivity.this, AddCircleInfoActivity.class);
					startActivityForResult(intent, INTENT_ADD_FRINEDCIRCLEINFO);
				}

			}
		});
		layVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(currentGcid)) {
					CommonTools.showShortToast(FriendCircleActivity.this, R.string.errornoclassinformation);
					return;
				}
				layAddChoice.setVisibility(View.GONE);
				Intent intent = new Intent(FriendCircleActivity.this, AddRecordActivity.class);
				startActivityForResult(intent, INTENT_ADD_FRINEDCIRCLEINFO);
			}
		});

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(StringUtils.getText(this, R.string.classcircle));
		tvTitle.getPaint().setFakeBoldText(true);
		if (baseApplication.getGradeClass() == null) {
			CommonTools.showShortToast(FriendCircleActivity.this, R.string.proyoudonothaveamanagementclass);
			finish();
		} else {
			if (baseApplication.getGradeClass() == null) {
				CommonTools.showShortToast(FriendCircleActivity.this, R.string.proyoudonothaveamanagementclass);
				finish();
				return;
			}
			currentGcid = baseApplication.getGradeClass().getGcId();
			if (StringUtils.isEmpty(currentGcid)) {
				CommonTools.showShortToast(FriendCircleActivity.this, R.string.noclassinformation);
				return;
			}
			// Anchor time captured before the first request so that later load-more calls page
			// from this moment.
			bestTime = dateFormat.format(new Date());
			// Arguments: first page "0", ten rows, newTime "0", and show the progress dialog.
			getHttpResponse(currentGcid, "0", "10", "0", true);
			// The adapter receives mHandler so it can post messages such as
			// MSG_SEND_FRIENDCIRCLEINFO back to this activity.
			friendCircleListViewAdapter = new FriendCircleListViewAdapter(this, R.layout.activity_friend_circle_listview_item, this, baseApplication, mHandler);
			listView.setAdapter(friendCircleListViewAdapter);
			listView.setXListViewListener(this);
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			// Image loading keeps running during normal scrolls and pauses only during flings.
			listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
			// Any press or drag on the list hides the add-choice menu; returning false leaves
			// scrolling to the list.
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						layAddChoice.setVisibility(View.GONE);
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						layAddChoice.setVisibility(View.GONE);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {

					}
					return false;
				}
			});
			// Opens a dialog with start and end date fields; confirming runs the date-filtered
			// query from page 0.
			layTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					layAddChoice.setVisibility(View.GONE);
					final View form = View.inflate(FriendCircleActivity.this, R.layout.item_timeselected, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(FriendCircleActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("选择时间");
					builder.setView(form);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int which) {
							// 执行查询操作
							page = 0;
							filterStartTime = startTime.getText() + time1;
							filterEndTime = endTime.getText() + time2;
							getFilterMsg("0", "10", "0", true, currentGcid, filterStartTime, filterEndTime);
						}
					});
					builder.setNegativeButton("取消", null);

					AlertDialog alertDialog = builder.create();

					// Calendar.MONTH is zero-based, hence the +1. The start field defaults to the
					// first of the current month and the end field to today.
					Calendar a = Calendar.getInstance();
					int year = a.get(Calendar.YEAR);
					int month = a.get(Calendar.MONTH) + 1;
					int day = a.get(Calendar.DATE);
					startTime = (EditText) form.findViewById(R.id.startTime);
					startTime.setText(year + "/" + month + "/" + "1");
					defaultStartTime = year + "/" + month + "/" + "1";
					// Each release opens a date picker. Returning true consumes the touch so the
					// field is not edited by typing.
					startTime.setOnTouchListener(new View.OnTouchListener() {

						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								getTimeSelected("1");
							}
							return true;
						}
					});
					endTime = (EditText) form.findViewById(R.id.endTime);
					endTime.setText(year + "/" + month + "/" + day);
					defaultEndTime = year + "/" + month + "/" + day;
					endTime.setOnTouchListener(new View.OnTouchListener() {

						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								getTimeSelected("2");
							}
							return true;
						}
					});
					alertDialog.show();
				}
			});
		}
	}

	/**
	 * 按条件请求服务器
	 */
	public void getFilterMsg(final String startpage, final String count, String newTime, boolean isdialog, String gcId, String startTime, String endTime) {
		// Same flow as getHttpResponse, but against the filter URL and with a start and end time
		// added; success and failure are reported to mHandler in the same way.
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("startpage", startpage);
		params.add("count", count);
		params.add("newTime", newTime);
		params.add("gc_id", gcId);
		params.add("startTime", startTime);
		params.add("endTime", endTime);
		GenericResponseHandler httpResponseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse response) {
				// 主线程更新
				Message msgs = new Message();
				// A startpage of "0" means a fresh result that replaces the list; any other value
				// appends.
				if (startpage.equals("0")) {
					msgs.arg1 = MSG_GET_FRIENDCIRCLEINFO;
				} else {
					msgs.arg1 = MSG_GET_FRIENDCIRCLEINFO_MORE;
				}
				msgs.obj = response.getConcreteDataObject();
				mHandler.sendMessage(msgs);
				// page advances only on success, after the message is queued, so a failed
				// load-more retries the same page.
				page += 1;
			}

			@Override
			public void onFailure(String responseStr, String errorMessage) {
				// A fixed server message gets the not-found toast and anything else a retry toast;
				// either way MORELAST stops the refresh indicators.
				if (errorMessage.equals("未找到要查询的信息。")) {
					CommonTools.showShortToast(FriendCircleActivity.this, R.string.informationnotfound);
				} else {
					CommonTools.showShortToast(FriendCircleActivity.this, R.string.pleasetryagain);
				}
				Message msgs = new Message();
				msgs.arg1 = MORELAST;
				mHandler.sendMessage(msgs);
				return;
			}
		}, isdialog);
		String url = PssUrlConstants.QUERY_CIRCLEFILTER;
		HttpClientUtil.asyncPost(url, params, httpResponseHandler);
	}


	/**
	 * Shows a date picker opened at today rather than at the field's value; a timeGet of "1"
	 * targets the start field, any other value the end field.
	 */
	public void getTimeSelected(final String timeGet) {
		Calendar a = Calendar.getInstance();
		mYear = a.get(Calendar.YEAR);
		mMonth = a.get(Calendar.MONTH);
		mDay = a.get(Calendar.DATE);

		DatePickerDialog pickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				// monthOfYear is zero-based, so monthOfYear 2 is written as month 3 in the
				// "year/month/day" text.
				dateSelectedTime = new StringBuffer().append(mYear).append("/").append(mMonth + 1).append("/").append(mDay).toString();
				Message msg = new Message();
				if ("1".equals(timeGet)) {
					msg.arg1 = 11;// 日期选择，取开始时间
				} else {
					msg.arg1 = 10;// 日期选择，取结束时间
				}

				// The result reaches the dialog field through mHandler using code 11 for the start
				// and 10 for the end.
				mHandler.sendMessage(msg);
			}
		}, mYear, mMonth, mDay);

		pickerDialog.show();
	}

	/**
	 * 初始化列表Data
	 * 
	 * @param httpResponse
	 */
	public void initXListData(Object httpResponse) {

		// The response must be a list of maps, one per post. Fields are cast directly, so readnum
		// must be an Integer and the send time a Long of epoch milliseconds, or a
		// ClassCastException is thrown.
		List<Map<String, Object>> list = (List<Map<String, Object>>) httpResponse;
		for (int i = 0; i < list.size(); i++) {
			FriendCircleEntity model = new FriendCircleEntity();
			model.setExchangeId((String) list.get(i).get("exchange_id"));
			// The head URL is set only when non-empty, leaving the entity's default otherwise.
			if (!StringUtils.isEmpty((String) list.get(i).get("exchange_imghead"))) {
				model.setHeadUrl((String) list.get(i).get("exchange_imghead"));
			}
			model.setExchangeSong((String) list.get(i).get("exchange_song"));
			model.setName((String) list.get(i).get("exchange_nickname"));
			model.setChildname((String) list.get(i).get("sender_exp"));
			model.setSender((String) list.get(i).get("exchange_sender"));
			model.setType((String) list.get(i).get("exchange_sendtype"));
			model.setContent((String) list.get(i).get("exchange_content"));
			model.setReadnum((Integer) (list.get(i).get("readnum")));
			model.setDate(new Date((Long) list.get(i).get("exchange_sendtime")));
			model.setExchangeId((String) list.get(i).get("exchange_id"));
			model.setMyself(((Boolean) list.get(i).get("exchange_isMyself")));
			// Defaults to not liked; the like loop below sets it when the current user is among
			// the likers.
			model.setAgree(false);
			// 解析点赞评论
			List<Map<String, Object>> listComments = (List<Map<String, Object>>) list.get(i).get("circle_exchangecomment");
			List<String> listCommentString = null;

			// Entries whose content equals the fixed like marker become liker names, and a
			// nickname of "0" marks the current user and is replaced by the user's own nickname.
			// All other entries become comment entities. With no entries, listCommentString stays
			// null.
			if (listComments.size() != 0) {
				List<FriendCircleCommentEntity> listFriendComments = new ArrayList<FriendCircleCommentEntity>();

				listCommentString = new ArrayList<String>();
				for (int k = 0; k < listComments.size(); k++) {
					if (listComments.get(k).get("exchange_comment_content").equals("点赞")) {// 处理点赞
						if (listComments.get(k).get("exchange_comment_sender_nickname").equals("0")) {
							listCommentString.add(baseApplication.getUserNickName());
							model.setAgree(true);
						} else {
							listCommentString.add((String) listComments.get(k).get("exchange_comment_sender_nickname"));
						}
					} else {
						FriendCircleCommentEntity comment = new FriendCircleCommentEntity();
						comment.setId((String) listComments.get(k).get("exchange_comment_id"));// 评论表id
						comment.setContext((String) listComments.get(k).get("exchange_comment_content"));// 评论内容
						comment.setSendername((String) listComments.get(k).get("exchange_comment_sendername"));// 发送者
						comment.setSendtime(new Date((Long) listComments.get(k).get("exchange_comment_sendtime")));// 发送时间
						comment.setExchangeid((String) listComments.get(k).get("exchange_id"));// 发送的交换ID
						comment.setSender((String) listComments.get(k).get("exchange_comment_sender"));// 发送者
						comment.setReceiver((String) listComments.get(k).get("exchange_comment_receiver"));// 接收者
						comment.setReceivername((String) listComments.get(k).get("exchange_comment_receivername"));// 接收者姓名
						comment.setType((String) listComments.get(k).get("exchange_comment_type"));
						listFriendComments.add(comment);
					}
				}
				// The comment list is set only when at least one real comment exists, so a post
				// with likes alone has none.
				if (listFriendComments.size() > 0) {
					model.setListComment(listFriendComments);
				}
			}

			// An "html" entry sets htmlUrl, and a later one overwrites it. Other entries are
			// classified by the text after the last dot of the URL: "x.y.jpg" splits to end in
			// "jpg". mp3 becomes audio, mp4 becomes the video plus an optional thumbnail, and jpg
			// or png becomes an image with its second URL from resouce_url2. Other extensions are
			// dropped, and matching is case-sensitive.
			List<Map<String, String>> listSource = (List<Map<String, String>>) list.get(i).get("circle_resource");

			if (listSource.size() != 0) {
				ArrayList<String> link = new ArrayList<String>();
				ArrayList<String> link_ = new ArrayList<String>();
				List<HashMap<String, String>> audios = new ArrayList<HashMap<String, String>>();
				for (int j = 0; j < listSource.size(); j++) {
					if ("html".equals(listSource.get(j).get("resouce_type"))) {
						model.setHtmlUrl(listSource.get(j).get("resouce_url"));
					} else {
						String resouce = listSource.get(j).get("resouce_url");
						if (StringUtils.isEmpty(resouce)) {
						} else {
							String resources[] = resouce.split("[.]");
							if (resources[resources.length - 1].equals("mp3")) {
								HashMap<String, String> audioMap = new HashMap<String, String>();
								audioMap.put("audioPath", PssUrlConstants.DOWNLOAD_IMG + listSource.get(j).get("resouce_url"));
								audios.add(audioMap);
							} else if (resources[resources.length - 1].equals("mp4")) {
								model.setVideoUrl(Constants.DOWNLOAD_VIDEO + listSource.get(j).get("resouce_url"));
								String resouceIndex = listSource.get(j).get("resouce_img");
								if (StringUtils.isEmpty(resouceIndex)) {
								} else {
									model.setIndexVideo(Constants.DOWNLOAD_VIDEO + listSource.get(j).get("resouce_img"));
								}
							} else if (resources[resources.length - 1].equals("jpg") || resources[resources.length - 1].equals("png")) {
								link.add(PssUrlConstants.DOWNLOAD_IMG + listSource.get(j).get("resouce_url"));
								link_.add(PssUrlConstants.DOWNLOAD_IMG + listSource.get(j).get("resouce_url2"));
							}
						}
					}
				}

				// Empty image lists are stored as null, not as empty lists.
				if (link.size() != 0) {
					model.setImageUrls(link);
				} else {
					model.setImageUrls(null);
				}
				if (link_.size() != 0) {
					model.setImageUrls_(link_);
				} else {
					model.setImageUrls_(null);
				}
				if (audios.size() != 0) {
					model.setAudios(audios);
				}
			}
			// Receives null when the post had no comment entries at all.
			model.setAgreeShow(listCommentString);
			friendCircleListViewAdapter.addModel(model);
		}
	}

	/**
	 * Starts a refresh only when no first-page load is outstanding; otherwise it just stops the
	 * pull indicator.
	 */
	@Override
	public void onRefresh() {
		Log.d("xlistview", "onrefresh");
		if (refustOrMore == false) {
			refustOrMore = true;
			refreshListViewInBackground();
		} else {
			onLoad();
		}
	}

	/**
	 * A full refresh clears rows, resets paging, drops any date filter and takes a new anchor
	 * time.
	 */
	@UiThread
	void refreshListViewInBackground() {
		friendCircleListViewAdapter.clear();
		page = 0;
		filterStartTime = null;
		bestTime = dateFormat.format(new Date());
		getHttpResponse(currentGcid, "0", "10", "0", true);
	}

	@Override
	public void onLoadMore() {
		Log.d("ItemClick", "onloadmore");
		loadMoreInBackground();
	}

	/**
	 * With no active filter the plain feed is paged; otherwise the confirmed filter range is
	 * reused with the current page and anchor time.
	 */
	@UiThread
	void loadMoreInBackground() {
		if (filterStartTime == null) {
			getHttpResponse(currentGcid, page + "", "10", bestTime, true);
		} else {
			if (startTime.getText() == endTime.getText() && startTime.getText().equals("")) {
				startTime.setText("1970/01/01");
				SimpleDateFormat formatter = new SimpleDateFormat("YY/MM/dd");
				endTime.setText(formatter.format(new Date()));
			}
			getFilterMsg(page + "", "10", bestTime, true, currentGcid, filterStartTime, filterEndTime);

		}
	}

	/**
	 * Called after every load outcome so neither the refresh header nor the load-more footer stays
	 * spinning.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	/**
	 * Either request code reloads the first page unfiltered, whatever the resultCode. bestTime is
	 * not renewed here, so later load-more calls keep the earlier anchor.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INTENT_ADD_FRINEDCIRCLEINFO) {
			page = 0;
			filterStartTime = null;
			getHttpResponse(currentGcid, "0", "10", "0", true);
		} else if (requestCode == LINK_ADD) {
			page = 0;
			filterStartTime = null;
			getHttpResponse(currentGcid, "0", "10", "0", true);
		}
	}

	/**
	 * Requests one page of the class feed. startpage decides in the callback whether the result
	 * replaces or extends the list, and page advances only on success.
	 */
	public void getHttpResponse(final String gcId, final String startpage, String count, String newTime, boolean isdialog) {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("gc_id", gcId);
		params.add("startpage", startpage);
		params.add("count", count);
		params.add("newTime", newTime);
		GenericResponseHandler httpResponseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse response) {
				// 主线程更新
				Message msgs = new Message();
				if (startpage.equals("0")) {
					msgs.arg1 = MSG_GET_FRIENDCIRCLEINFO;
				} else {
					msgs.arg1 = MSG_GET_FRIENDCIRCLEINFO_MORE;
				}
				msgs.obj = response.getConcreteDataObject();
				mHandler.sendMessage(msgs);
				page += 1;
			}

			@Override
			public void onFailure(String responseStr, String errorMessage) {
				// Here the not-found text is compared with the app's own string resource and
				// reported as everything already loaded.
				if (errorMessage.equals(StringUtils.getText(FriendCircleActivity.this, R.string.informationnotfound))) {
					CommonTools.showShortToast(FriendCircleActivity.this, R.string.mostloaded);
				} else {
					CommonTools.showShortToast(FriendCircleActivity.this, R.string.pleasetryagain);
				}
				Message msgs = new Message();
				msgs.arg1 = MORELAST;
				mHandler.sendMessage(msgs);

			}
		}, isdialog);
		String url = PssUrlConstants.QUERY_CIRCLEFRIEDN;

		HttpClientUtil.asyncPost(url, params, httpResponseHandler);

	}

	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * Returns the decoded icon, or null after onDestroy.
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

	/**
	 * Recycles the three icons and nulls the fields; getters called afterwards return null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		voiceBitmap.recycle();
		voiceBitmap = null;
		voiceBitmap1.recycle();
		voiceBitmap1 = null;
		voiceBitmap2.recycle();
		voiceBitmap2 = null;
	}

	/** * MB 为1024KB, KB为1024Byte, 不足1KB, 则以Byte为单位 */
	public String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return size + "Byte(s)";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Building from Double.toString rounds the printed decimal rather than the double's
			// full binary expansion.
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
	}

	/**
	 * No-op; all listeners are attached in initViews.
	 */
	@Override
	protected void initEvents() {

	}
}
