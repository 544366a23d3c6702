/*
 * Shows a campus news page in a WebView and lets the user share it. initViews reads the news id
 * from the launching intent and calls initV, which builds the page URL from that id and the
 * current ouid. initV calls findViewById to bind the views and configure the WebView before
 * loading, so the webView field is set before it is used. The same URL, with an encoded title
 * appended, is reused as the share link, and the back key walks the WebView history before closing
 * the activity.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 校园新闻
 * 
 * 
 */
public class NewsInterfaceActivity extends BaseActivity {

	private String url;
	private WebView webView;
	/** 标题 */
	private TextView tvTitle;

	/**
	 * News id taken from the launching intent's "id" extra; it is put into the URL as given, so a
	 * missing extra becomes the text "null".
	 */
	private String id_2;
	private ImageView mail_new;

	public NewsInterfaceActivity() {
		super(R.layout.activity_newsinterface);
	}

	@Override
	protected void initViews() {
		id_2 = getIntent().getStringExtra("id");
		mail_new = (ImageView) findViewById(R.id.mail_new);
		initV();

	}

	public void initV() {
		// With id "12" and ouid "7" this gives BASEURL +
		// "/static/html/md/news/index.html?titleid=12&ouid=7"; the share handler later appends
		// "&title=..." to it.
		url = PssUrlConstants.BASEURL + "/static/html/md/news/index.html?"
				+ "titleid=" + id_2 + "&ouid=" + BaseApplication.getOuId();

		// Only a warning: the page still loads even when no network is found.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			CommonTools.showShortToast(NewsInterfaceActivity.this,
					R.string.pleasetryagain);
		}

		findViewById();

		// Loading every clicked link into the same view and returning true keeps navigation inside
		// the WebView, so canGoBack in onKeyDown can walk that history.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		webView.loadUrl(url);
		mail_new.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing is refused without a network or without an ouid, each with its own
				// toast.
				if (!NetworkUtils.isNetworkAvailable(BaseApplication
						.getInstance())) {
					CommonTools.showShortToast(NewsInterfaceActivity.this,
							R.string.networkconnectionnotopen);
					return;
				}
				if (StringUtils.isEmpty(BaseApplication.getOuId())) {
					CommonTools.showShortToast(NewsInterfaceActivity.this,
							R.string.nokindergarteninformation);
					return;
				}
				ShareSDK.initSDK(NewsInterfaceActivity.this);
				OnekeyShare oks = new OnekeyShare();
				// 分享时Notification的图标和文字
				oks.setNotification(R.drawable.push_24,
						getString(R.string.app_name));
				// title标题
				oks.setTitle(getIntent().getStringExtra("name") + "——"
						+ BaseApplication.getNkName());
				// titleUrl是标题的网络链接
				oks.setTitleUrl(url + "&title="
						+ getUTF8XMLString(BaseApplication.getNkName()));
				// Both the title link and the share link carry the nickname URL-encoded so it can
				// sit in the query string.
				oks.setUrl(url + "&title="
						+ getUTF8XMLString(BaseApplication.getNkName()));
				// text是分享文本
				oks.setText(StringUtils
						.getText(NewsInterfaceActivity.this,
								R.string.campusnews));
				oks.setImageUrl(BaseApplication.getInstance().getString(
						R.string.share_defult_title_img));
				// 启动分享GUI
				oks.show(NewsInterfaceActivity.this);
			}
		});

	}

	/**
	 * URL-encodes a string as UTF-8, for example "a b" becomes "a+b"; if the encoding throws, the
	 * empty string is returned.
	 */
	public static String getUTF8XMLString(String xml) {

		// 将字符串转为utf-8格式的URL编码
		StringBuffer sb = new StringBuffer();
		sb.append(xml);
		String xmString = "";
		String xmlUTF8 = "";
		try {
			// Turns the UTF-8 bytes back into a String with the platform default charset before
			// encoding.
			xmString = new String(sb.toString().getBytes("UTF-8"));
			xmlUTF8 = URLEncoder.encode(xmString, "UTF-8");
			System.out.println("utf-8 编码：" + xmlUTF8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return xmlUTF8;
	}

	@Override
	protected void initEvents() {

	};

	@SuppressLint("SetJavaScriptEnabled")
	public void findViewById() {

		// 标题
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.campusnews);

		webView = (WebView) findViewById(R.id.webView);

		// 启用JavaScript
		WebSettings settings = webView.getSettings();
		// The page needs JavaScript; the wide viewport and overview mode fit the page to the
		// screen width.
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Every progress value below 100 calls showProgressDialog again; the dialog is
				// dismissed only at 100.
				if (progress == 100) {
					dismissProgressDialog();
				} else {
					showProgressDialog(StringUtils.getText(
							NewsInterfaceActivity.this, R.string.pageloading));
				}
			}
		});
	}

	// 返回
	public void onBackBtn(View view) {
		AppManager.getInstance().killActivity(this);
	}

	// 监听返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through WebView history and consumes the key; with no history it kills
		// the activity and still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回webView的上一页面
				return true;
			}
			AppManager.getInstance().killActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
