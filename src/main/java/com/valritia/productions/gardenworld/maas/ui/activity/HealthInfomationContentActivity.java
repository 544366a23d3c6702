/*
 * Shows one information article, chosen by the intent's "flag" extra, in one of two modes. In the
 * paged mode, getHttpResponse loads the article at page startpage, and the next button moves on
 * one page until the server reports lastPage. In the other mode ("huayuan"), the intent's "title"
 * is used as the article id: getHttpResponse2 loads that one article and addReadnum bumps its read
 * count. Both loaders fill the same views and the shared fields titleId, titleName, imgPath and
 * imgUrl. The share button reads those fields to post to the class circle through
 * sendCircleinfoToHttp or to open a ShareSDK share sheet.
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
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description:咨询内容界面
 */
public class HealthInfomationContentActivity extends BaseActivity {

    private TextView textContent;
    private TextView textTime;
    private TextView tvTitle;
    private ImageView imgview;
    private String imgPath;
    List<Drawable> drawables = new ArrayList<Drawable>();

    /**
     * Page number kept as a decimal string: it is sent as-is in the request, and parsed and
     * incremented when the next button is pressed.
     */
    private String startpage;
    /**
     * Page of the last successful paged response, restored into startpage when a request fails.
     */
    private String shownPage;
    private String tag;
    private String cateID;
    private String type;
    private String labelIds;
    private String title;
    /**
     * Set from each paged response's "lastPage" value; while true, the next button shows a toast
     * instead of requesting another page.
     */
    private boolean isLastPage = false;
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private String context = "";
    private String imgUrl = "";
    /**
     * Id of the article on screen; the share button does nothing while it is empty. The paged
     * loader sets it from the response, and the "huayuan" mode copies it from the "title" extra.
     */
    private String titleId;
    /**
     * Article title used in share links; later overwritten by each paged response.
     */
    private String titleName;
    private ImageView ivNext;
    private LinearLayout layNewmail, layShare;
    private TextView tvTopTitle;

    public void onBackBtn(View v) {
        finish();
    }

    public HealthInfomationContentActivity() {
        super(R.layout.activity_information_content);
    }

    @Override
    protected void initViews() {
        Intent i = getIntent();
        startpage = i.getStringExtra("startpage");
        tag = i.getStringExtra("tag");
        cateID = i.getStringExtra("cate_id");
        type = i.getStringExtra("type");
        labelIds = i.getStringExtra("labelIds");
        title = i.getStringExtra("title");
        findViewById();
        initView();
    }

    @Override
    protected void initEvents() {

    }

    /**
     * 初始化控件对象
     */
    public void findViewById() {
        tvTopTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle = (TextView) findViewById(R.id.inform_title);
        textContent = (TextView) findViewById(R.id.inform_content);
        imgview = (ImageView) findViewById(R.id.content_imgs);
        textTime = (TextView) findViewById(R.id.inform_updateTime);
        ivNext = (ImageView) findViewById(R.id.mail_new);
        layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
        layShare = (LinearLayout) findViewById(R.id.layShare);
    }

    /**
     * 初始化控件并加载数据
     */
    public void initView() {
        tvTopTitle.setText(StringUtils.getText(this, R.string.informationdetails));
        String flag = getIntent().getStringExtra("flag");
        // A missing flag, or any value other than "huayuan", selects the paged mode.
        if (StringUtils.isEmpty(flag) || !flag.equals("huayuan")) {
            ivNext.setVisibility(View.VISIBLE);
            ivNext.setImageResource(R.drawable.next_one);
            titleName = title;
            layNewmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no startpage from the intent there is no page to advance from, so the
                    // click is ignored.
                    if (!StringUtils.isEmpty(startpage)) {
                        if (isLastPage) {
                            CommonTools.showShortToast(HealthInfomationContentActivity.this, R.string.isthelastone);
                        } else {
                            // Advances the page before requesting it, for example "2" becomes "3";
                            // getHttpResponse puts the old value back if that request fails.
                            startpage = Integer.parseInt(startpage) + 1 + "";
                            getHttpResponse();
                        }
                    }
                }
            });
            // First load, of the page passed in the intent.
            getHttpResponse();
        } else {
            // Single-article mode has no next page, so the button is hidden; the date and title
            // come straight from the intent rather than from the server.
            ivNext.setVisibility(View.INVISIBLE);
            textTime.setText(getIntent().getStringExtra("date"));
            titleName = getIntent().getStringExtra("title_name");
            tvTitle.setText(titleName);
            getHttpResponse2();
            // In this mode the "title" extra is the article id; getHttpResponse2 has already sent
            // the same value as title_id.
            titleId = title;
            // The read count is bumped once when the article opens; in paged mode this happens
            // after each successful page load instead.
            addReadnum(titleId);
        }
        layShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    CommonTools.showShortToast(HealthInfomationContentActivity.this, R.string.networklinknotopen);
                    return;
                }
                // titleId is empty until an article id is known (see the titleId field), so
                // sharing waits until then.
                if (StringUtils.isEmpty(titleId)) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(HealthInfomationContentActivity.this);
                builder.setTitle(StringUtils.getText(HealthInfomationContentActivity.this, R.string.wheretoshare)).setItems(R.array.Share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position of the selected item
                        if (which == 0) {
                            // The first item in the Share list posts the displayed text, plus the
                            // image path prefixed with "img:", to the user's class circle.
                            sendCircleinfoToHttp(baseApplication.getSessionId(), baseApplication.getGradeClass().getGcId(), textContent.getText().toString(), "img:" + imgUrl);
                        } else {
                            ShareSDK.initSDK(HealthInfomationContentActivity.this);
                            OnekeyShare oks = new OnekeyShare();
                            oks.setNotification(R.drawable.push_24, getString(R.string.app_name));
                            oks.setTitle(BaseApplication.getNkName() + "——分享的育儿资讯");
                            // The link carries the article id, the user's ouid and the encoded
                            // "title--nickname" text; title URL and URL get identical strings.
                            oks.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)+ "static/html/md/informationCate/content.html?titleid=" + titleId + "&ouid=" + BaseApplication.getOuId() + "&title=" + getUTF8XMLString(titleName + "--" + BaseApplication.getNkName()));
                            oks.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)+ "static/html/md/informationCate/content.html?titleid=" + titleId + "&ouid=" + BaseApplication.getOuId() + "&title=" + getUTF8XMLString(titleName + "--" + BaseApplication.getNkName()));
                            oks.setText(StringUtils.getText(HealthInfomationContentActivity.this, R.string.parentingknowledge));

                            // Uses the article's own image when one was loaded, otherwise a
                            // default share image from resources.
                            if (!StringUtils.isEmpty(imgPath)) {
                                oks.setImageUrl(PssUrlConstants.DOWNLOAD_IMG + imgPath);
                            } else {
                                oks.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));
                            }

                            oks.show(HealthInfomationContentActivity.this);
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * URL-encodes text as UTF-8 for use as a query parameter: "a b" becomes "a+b". Null input is
     * appended as the text "null". If encoding throws, the empty initial value is returned. The
     * bytes are first decoded back with the platform default charset before encoding.
     */
    public static String getUTF8XMLString(String xml) {
        // A StringBuffer Object
        StringBuffer sb = new StringBuffer();
        sb.append(xml);
        String xmString = "";
        String xmlUTF8 = "";
        try {
            xmString = new String(sb.toString().getBytes("UTF-8"));
            xmlUTF8 = URLEncoder.encode(xmString, "UTF-8");
            System.out.println("utf-8 编码：" + xmlUTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return xmlUTF8;
    }

    /**
     * 华育文章界面
     */
    public void getHttpResponse2() {
        LoadDatahandler loadDatahandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse response) {
                if (response != null && response.getDataContent() != null) {
                    String string = response.getDataContent();
                    // DataContent is a JSON array of blocks, each with a "type" ("txt" or "img")
                    // and "content". A later block of the same type replaces the earlier one on
                    // screen.
                    JSONArray array = JSONArray.parseArray(string);
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // A block without a "type" key makes getString return null, so this equals
                        // call would throw.
                        if (jsonObject.getString("type").equals("txt")) {
                            textContent.setText(jsonObject.getString("content"));
                        } else if (jsonObject.getString("type").equals("img")) {
                            // A missing image content becomes an empty string, which skips the
                            // download below but still clears any earlier image path.
                            imgPath = jsonObject.getString("content") == null ? "" : jsonObject
                                    .getString("content").toString();
                            imgUrl = imgPath;
                            // Shows the placeholder while the image downloads asynchronously.
                            imgview.setImageResource(R.drawable.defaulting);
                            if (!imgPath.equals("")) {
                                ImageLoader.getInstance().displayImage(PssUrlConstants.DOWNLOAD_IMG + imgPath, imgview, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        // The downloaded bitmap is rescaled by ImageUtils using
                                        // the screen width before display.
                                        imgview.setImageBitmap(ImageUtils.resizeImageByWidth(bitmap, mScreenWidth));
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {

                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                CommonTools.showLongToast(HealthInfomationContentActivity.this, errorMsg);
            }

        };
        RequestParams params = new RequestParams();
        params.add("title_id", title);
        GenericResponseHandler uiHandler = new GenericResponseHandler(this,
                loadDatahandler);
        HttpClientUtil.asyncPost(
                PssUrlConstants.QUERY_INFORMATIONCONTENTBYID, params,
                uiHandler);
    }

    /**
     * 增加阅读数自增
     *
     * @param titleId
     */
    public void addReadnum(String titleId) {
        LoadDatahandler loadDatahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        params.add("title_id", titleId);
        GenericResponseHandler uiHandler = new GenericResponseHandler(this, loadDatahandler, false);
        HttpClientUtil.asyncPost(
                PssUrlConstants.ADD_INFORMATIONREADNUM, params,
                uiHandler);
    }

    /**
     * 异步请求
     */
    public void getHttpResponse() {
        // Captures the page at call time, because startpage may move on again before this response
        // arrives.
        final String requestedPage = startpage;
        LoadDatahandler loadDatahandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse response) {
                // Recorded before the null checks, so any successful reply makes this page the
                // fallback for a later failure.
                shownPage = requestedPage;
                if (response != null && response.getConcreteDataObject() != null) {
                    // Cleared first so an empty content list leaves sharing disabled and skips the
                    // read count.
                    titleId = "";
                    Map<String, Object> map = (Map<String, Object>) response.getConcreteDataObject();

                    // Each list entry carries updateTime, title_name, titleId, type and content.
                    // The loop assigns them in order, so the last entry's values stay in the
                    // shared fields.
                    List<Map<String, String>> list = (List<Map<String, String>>) map
                            .get("InformContent");
                    isLastPage = (Boolean) map.get("lastPage");
                    for (int i = 0; i < list.size(); i++) {
                        textTime.setText(list.get(i).get("updateTime"));
                        tvTitle.setText(list.get(i).get("title_name"));
                        titleId = list.get(i).get("titleId");
                        titleName = list.get(i).get("title_name");
                        if (list.get(i).get("type").equals("txt")) {
                            textContent.setText(list.get(i).get("content"));
                        } else if (list.get(i).get("type").equals("img")) {
                            imgPath = list.get(i).get("content") == null ? "" : list
                                    .get(i).get("content").toString();
                            imgUrl = imgPath;
                            imgview.setImageResource(R.drawable.defaulting);
                            if (!imgPath.equals("")) {
                                ImageLoader.getInstance().displayImage(PssUrlConstants.DOWNLOAD_IMG + imgPath, imgview, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        imgview.setImageBitmap(ImageUtils.resizeImageByWidth(bitmap, mScreenWidth));
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {

                                    }
                                });
                            }
                        }
                    }
                    // Counts a read only when the page yielded an article id.
                    if (!StringUtils.isEmpty(titleId)) {
                        addReadnum(titleId);
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // Rolls the page back after a failed next, for example from "4" back to "3". If no
                // request has succeeded yet, shownPage is null and the advanced value stays.
                if (shownPage != null) {
                    startpage = shownPage;
                }
                CommonTools.showLongToast(HealthInfomationContentActivity.this, errorMsg);
            }

        };

        RequestParams params = new RequestParams();
        params.add("startpage", startpage);
        params.add("tag", tag);
        params.add("cate_id", cateID);
        params.add("type", type);
        params.add("title", title);
        params.add("labelIds", labelIds);
        GenericResponseHandler uiHandler = new GenericResponseHandler(this,
                loadDatahandler);
        HttpClientUtil.asyncPost(
                PssUrlConstants.QUERY_INFORMATIONCONTENT2, params,
                uiHandler);
    }

    /**
     * 添加圈子
     *
     * @param sessionId
     * @param gc_id
     * @param textContent
     * @param urls
     */
    public void sendCircleinfoToHttp(String sessionId, String gc_id, String textContent, String urls) {
        RequestParams params = new RequestParams();
        params.add("s_id", sessionId);
        params.add("gc_id", gc_id);
        params.add("content", textContent);
        params.add("urls", urls);
        // Builds the response handler with the main activity from AppManager, not with this
        // activity.
        GenericResponseHandler uiHandler = new GenericResponseHandler(AppManager.getInstance().getMainActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Message m = new Message();
                m.arg1 = 4;//圈子好友操作成功编号
                mHandler.sendMessage(m);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Message m = new Message();
                m.arg1 = -1;
                // obj is set here but handleMessage reads only arg1.
                m.obj = "E003";
                mHandler.sendMessage(m);
            }
        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDN, params, uiHandler);
    }

    /**
     * 进行UI操作
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            int arg1 = m.arg1;
            if (arg1 == 4) {
                CommonTools.showShortToast(HealthInfomationContentActivity.this, R.string.sharethesuccessoftheclasscircle);
            } else if (arg1 == -1) {
                CommonTools.showShortToast(HealthInfomationContentActivity.this, R.string.failedtoshareinclasscircle);
            }
        }
    };
}
