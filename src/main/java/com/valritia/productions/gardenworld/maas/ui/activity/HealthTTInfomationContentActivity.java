/*
 * Shows one information article, identified by the "title" intent extra, and lets the user share
 * it. initViews reads the extras and binds the views. initView then requests the article content,
 * raises its read count and wires the share button. The content response fills in the text, time
 * and title, and sets imgPath and imgUrl from the image part, which the share dialog reads later.
 * Sharing either posts the text and image to the class circle, whose result reaches mHandler as a
 * Message, or opens a OnekeyShare panel with a web link built from the title id.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageUtils;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HealthTTInfomationContentActivity extends BaseActivity {
	// -----------------变量定义------------------------------------------------
	private TextView tvTopTitle	, tvTitle,textContent, textTime;
	private ImageView imgview,ivNext;
	private LinearLayout layNewmail,layShare;
	List<Drawable> drawables = new ArrayList<Drawable>();
	private String cateID, titleId, labelIds, title, flag, imgPath,type,startpage;
	private String tag;
	private boolean isLastPage = false;
	/**
	 * Formats the millisecond updateTime from the content response as local date and time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String context = "";
	/**
	 * Image path of the article. It stays empty until the content response supplies an "img" part,
	 * and the class-circle share sends it as "img:" plus this value.
	 */
	private String imgUrl="";

	public HealthTTInfomationContentActivity() {
		super(R.layout.activity_information_content);
	}

	// -------------------------代码区---------------------------------------
	public void onBackBtn(View v) {
		finish();
	}

	@Override
	protected void initViews() {
		Intent intent = getIntent();
		startpage=intent.getStringExtra("startpage");
		tag = intent.getStringExtra("tag");
		cateID = intent.getStringExtra("cate_id");
		type = intent.getStringExtra("type");
		labelIds = intent.getStringExtra("labelIds");
		title = intent.getStringExtra("title");
		flag = intent.getStringExtra("flag");
		// findViewById must run before initView, which writes to the views it binds.
		findViewById();
		initView();
		
	}

	public void findViewById() {
		tvTopTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle = (TextView) findViewById(R.id.inform_title);
		textContent = (TextView) findViewById(R.id.inform_content);
		imgview = (ImageView) findViewById(R.id.content_imgs);
		textTime = (TextView) findViewById(R.id.inform_updateTime);
		ivNext=(ImageView)findViewById(R.id.mail_new);
		layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
		layShare = (LinearLayout) findViewById(R.id.layShare);
	}

	@SuppressWarnings("deprecation")
	public void initView() {
		tvTopTitle.setText("资讯详情");
		// INVISIBLE hides the header's right icon but keeps its layout space.
		ivNext.setVisibility(View.INVISIBLE);
		getHttpResponse2();
		// The share handler checks titleId and embeds it in links. It equals the title extra,
		// which getHttpResponse2 sends as title_id.
		titleId = title;
		addReadnum(titleId);
		layShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断网络是否有连接
				if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
					CommonTools.showShortToast(HealthTTInfomationContentActivity.this, R.string.networkconnectionnotopen);
					return;
				}
				// 分享
				if (StringUtils.isEmpty(titleId)) {
					return;
				} else {


					AlertDialog.Builder builder = new AlertDialog.Builder(HealthTTInfomationContentActivity.this);
					builder.setTitle(StringUtils.getText(HealthTTInfomationContentActivity.this, R.string.wheretoshare))
							.setItems(R.array.Share, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Item 0 of R.array.Share posts to the class circle, using the
									// displayed text and the current imgUrl. Any other item opens
									// the OnekeyShare panel.
									if (which == 0) {
										sendCircleinfoToHttp(baseApplication.getSessionId(),
												textContent.getText().toString(), "img:" + imgUrl);
									} else {
										SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
												getApplicationContext());
										ShareSDK.initSDK(HealthTTInfomationContentActivity.this);
										OnekeyShare oks = new OnekeyShare();
										oks.setNotification(R.drawable.push_24,
												HealthTTInfomationContentActivity.this.getString(R.string.app_name));
										// title标题
										String titleClass = getIntent().getStringExtra("title_name") + "——"
												+ sharedPreferencesUtil.getValue("nursery_name", "");
										oks.setTitle(titleClass);
										// titleUrl是标题的网络链接
										String content_url = BaseApplication.getInstance().getString(R.string.share_baseurl) + "static/html/md/informationCate/content.html?titleid=" + titleId + "&ouid=" + baseApplication.getOuId();
										oks.setTitleUrl(content_url);
										String page_url = BaseApplication.getInstance().getString(R.string.share_baseurl) + "static/html/md/informationCate/content.html?titleid=" + titleId + "&ouid=" + baseApplication.getOuId();
										oks.setUrl(page_url);
										oks.setText(StringUtils.getText(HealthTTInfomationContentActivity.this, R.string.parentingknowledge));
										// A loaded article image is shared by its download URL.
										// Without one, the default share image from resources is
										// used.
										if (!StringUtils.isEmpty(imgPath)) {
											String url_share = PssUrlConstants.DOWNLOAD_IMG + imgPath;
											oks.setImageUrl(url_share);
										} else {
											String url_share_img = BaseApplication.getInstance().getString(R.string.share_defult_title_img);
											oks.setImageUrl(url_share_img);
										}
										// 启动分享GUI
										oks.show(HealthTTInfomationContentActivity.this);
									}
								}
							});
					builder.create().show();
				}
			}
		});

		
	}

	// 获取返回的信息
	public void getHttpResponse2() {
		LoadDatahandler dataHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(final PssGenericResponse response) {
				if (response != null && response.getDataContent() != null) {
					// The data content is a JSON array of parts, each with a "type". "txt" parts
					// set the body, time and title, and "img" parts set the image. Parts of other
					// types are skipped, and when several parts share a type, the last one wins.
					JSONArray informArray = JSONArray.parseArray(response.getDataContent());
					for (int i = 0; i < informArray.size(); i++) {
						JSONObject informObj = informArray.getJSONObject(i);
						if (informObj.getString("type").equals("txt")) {
							textContent.setText(informObj.getString("content"));
							// updateTime arrives as a string of milliseconds and is parsed to long
							// before formatting.
							long time = Long.parseLong(informObj.getString("updateTime"));
							textTime.setText(dateFormat.format(time));
							tvTitle.setText(informObj.getString("titleName"));

						} else if (informObj.getString("type").equals("img")) {
							// A missing content value becomes an empty string, so imgPath is
							// non-null for the equals check below and for the share code.
							imgPath = (informObj.getString("content") == null ? ""
									: informObj.getString("content").toString());
							imgUrl = imgPath;
							// The placeholder shows first and stays if the path is empty or the
							// download fails, since the failure callback does nothing.
							imgview.setImageResource(R.drawable.defaulting);
							if (!imgPath.equals("")) {
								ImageLoader.getInstance().displayImage(
										PssUrlConstants.DOWNLOAD_IMG + imgPath,
										imgview, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
									}
									@Override
									public void onLoadingFailed(String imageUri, View view,
															  FailReason failReason) {
									}
									@Override
									public void onLoadingComplete(String imageUri, View view,
                                                                  Bitmap loadedImage) {

										// The downloaded bitmap in the view is replaced by the
										// result of ImageUtils.resizeImageByWidth, called with the
										// screen width.
										imgview.setImageBitmap(ImageUtils.resizeImageByWidth(loadedImage, mScreenWidth));
									
									}
									@Override
									public void onLoadingCancelled(String imageUri, View view) {
									}
								});
							}
						}
					}
				}
			}

			@Override
			public void onFailure(String resultCode, String resultMessage) {
				// A failed content load shows the server's message, and the views keep their
				// layout defaults.
				CommonTools.showLongToast(HealthTTInfomationContentActivity.this, resultMessage);
			}
		};
		RequestParams params = new RequestParams();
		params.add("title_id", title);
		GenericResponseHandler htrClient = new GenericResponseHandler(HealthTTInfomationContentActivity.this, dataHandler);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INFORMATIONCONTENTBYID, params,htrClient);
	}

	// 阅读量加一
	public void addReadnum(String titleId) {
		LoadDatahandler dataHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse result) {
			}

			@Override
			public void onFailure(String resultCode, String resultMessage) {
			}
		};

		// Both callbacks are empty, so the read count is raised without any feedback to the user,
		// whether the call succeeds or fails.
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("title_id", titleId);
		GenericResponseHandler htrClient = new GenericResponseHandler(
				HealthTTInfomationContentActivity.this, dataHandler, false);

		HttpClientUtil.asyncPost(PssUrlConstants.ADD_INFORMATIONREADNUM,
				params, htrClient);
	}

	/**
	 * Posts a class-circle entry with the session id, text and image string, and reports the
	 * outcome through mHandler: arg1 is 4 on success and -1 on failure. The response handler gets
	 * the main activity from AppManager as its context, not this screen.
	 */
	public void sendCircleinfoToHttp(String sid, String content, String urls) {

		RequestParams params = new RequestParams();
		params.add("s_id", sid);
		params.add("content", content);
		params.add("urls", urls);

		GenericResponseHandler htrClient = new GenericResponseHandler(AppManager
				.getInstance().getMainActivity(),
				new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse result) {
						// 发送message给主界面UI
						Message msg = new Message();
						msg.arg1 = 4;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String resultCode,
							String resultMessage) {
						// 发送message给主界面UI
						Message msg = new Message();
						msg.arg1 = -1;
						msg.obj = "E003";
						mHandler.sendMessage(msg);
					}
				}, false);

		HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDN, params,
				htrClient);
	}

	/**
	 * Turns the circle-share result codes into toasts on the looper of the thread that built this
	 * activity. Code 4 shows success, -1 shows failure, and any other code is ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 4:
				// 发表成功
				CommonTools.showShortToast(HealthTTInfomationContentActivity.this,
						R.string.sharethesuccessoftheclasscircle);
				break;
			case -1:
				CommonTools.showShortToast(HealthTTInfomationContentActivity.this,
						R.string.failedtoshareinclasscircle);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void initEvents() {
		
	}

}
