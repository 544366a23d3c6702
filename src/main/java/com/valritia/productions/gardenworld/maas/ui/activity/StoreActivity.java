/*
 * Shows the kindergarten's mother-and-baby product page in an in-app WebView, under a fixed title.
 * initViews sets the title, configures the WebView, and then loads the page built from the server
 * host and the current organisation id. The back button simply closes the activity.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 母婴专区：在网页里打开本园的母婴用品页（和网上商城同一个布局）
 */
@SuppressLint("SetJavaScriptEnabled")
public class StoreActivity extends BaseActivity {

	/**
	 * Set in initViews and used only there; the page's own JavaScript runs inside it.
	 */
	private WebView webView;

	public StoreActivity() {
		// The layout id goes to BaseActivity, which inflates activity_store, so tvTitle and
		// webView can be found in initViews.
		super(R.layout.activity_store);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.mothersandbabies);
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Wide viewport together with overview mode makes a page designed for desktop width zoom
		// out to fit the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			// Returning true after loading the url in the same view keeps every link inside this
			// WebView instead of opening an external browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// The ouid query parameter tells the page which organisation's products to list.
		webView.loadUrl(Constants.PSSHOST + "/static/html/store/index.html?ouid=" + BaseApplication.getOuId());
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * Public with a single View parameter, which is the signature an XML onClick attribute needs.
	 */
	public void onBackBtn(View view) {
		finish();
	}
}
