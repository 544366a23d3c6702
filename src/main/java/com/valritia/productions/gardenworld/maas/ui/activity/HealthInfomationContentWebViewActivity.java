/*
 * Shows an information article by loading the intent's "url" extra into a WebView. Links clicked
 * inside the page also open in the same WebView. The top-right image is reused as a share button:
 * it builds a ShareSDK share whose link points to the server's urlcontent page for the "title"
 * extra (the article id). That link includes the user's ouid and the encoded
 * "title_name--nickname" text. addReadnum posts a read-count increment for a given article id.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Description:资讯内容界面用webview装载
 */
public class HealthInfomationContentWebViewActivity extends BaseActivity {

    private WebView webView_yue;
    private String url;//资讯的URL地址
    /**
     * Article id taken from the intent's "title" extra; sharing is skipped while it is empty.
     */
    private String titleid;//新闻id
    private ImageView mail_new;
    private TextView tvTopTitle;

    public void onBackBtn(View v) {
        finish();
        webView_yue.loadUrl("");
    }

    public HealthInfomationContentWebViewActivity() {
        super(R.layout.activity_information_content_web);
    }

    @Override
    protected void initViews() {
        titleid = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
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
        mail_new = (ImageView) findViewById(R.id.mail_new);
        // The image that other screens use as a next arrow is given the share icon here and made
        // the share trigger.
        mail_new.setImageResource(R.drawable.white_share);
        webView_yue = (WebView) findViewById(R.id.webview_yue);
    }

    /**
     * 初始化控件并加载数据
     */
    public void initView() {
        tvTopTitle.setText(StringUtils.getText(this, R.string.informationdetails));
        WebSettings webSettings = webView_yue.getSettings();
        // JavaScript is on for the article page; file access is off and built-in zoom controls are
        // on.
        webSettings.setJavaScriptEnabled(true);//可用JS
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true); //设置支持缩放
        // Loads the URL before the clients below are attached, so they apply to the navigations
        // that follow.
        webView_yue.loadUrl(url);
        webView_yue.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webView_yue.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link here keeps navigation inside this WebView
                // instead of passing it on to other apps.
                view.loadUrl(url);//使用当前webview处理跳转
                return true;//true表示此事件在此处被处理，不需要再广播
            }
        });
        mail_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    CommonTools.showShortToast(HealthInfomationContentWebViewActivity.this, R.string.networkconnectionnotopen);
                    return;
                }
                // With no article id there is nothing to build the share link from, so the click
                // does nothing.
                if (StringUtils.isEmpty(titleid)) {
                    return;
                }
                ShareSDK.initSDK(HealthInfomationContentWebViewActivity.this);
                OnekeyShare oks = new OnekeyShare();
                oks.setNotification(R.drawable.push_24, getString(R.string.app_name));
                oks.setTitle(BaseApplication.getNkName() + "——分享的育儿资讯");
                // The host comes from Constants.PSSHOST rather than a string resource. title_name
                // is read again from the intent on each click, and a missing one is encoded as
                // "null". Title URL and URL get identical strings.
                oks.setTitleUrl(Constants.PSSHOST + "/static/html/md/informationCate/urlcontent.html?titleid=" + titleid + "&ouid=" + BaseApplication.getOuId() + "&title=" + getUTF8XMLString(getIntent().getStringExtra("title_name") + "--" + BaseApplication.getNkName()));
                oks.setUrl(Constants.PSSHOST + "/static/html/md/informationCate/urlcontent.html?titleid=" + titleid + "&ouid=" + BaseApplication.getOuId() + "&title=" + getUTF8XMLString(getIntent().getStringExtra("title_name") + "--" + BaseApplication.getNkName()));
                oks.setText(StringUtils.getText(HealthInfomationContentWebViewActivity.this, R.string.parentingknowledge));

                // Always shares the default image from resources, because this screen loads no
                // article image of its own.
                oks.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));

                oks.show(HealthInfomationContentWebViewActivity.this);
            }
        });
    }

    /**
     * URL-encodes text as UTF-8: for example "a b" becomes "a+b". The bytes are first decoded back
     * with the platform default charset, and an encoding exception leaves the empty initial
     * result.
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

}
