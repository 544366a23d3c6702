/*
 * Shows a shop web page inside a WebView and passes the app number, zero-padded to ten characters,
 * as a query parameter. Links stay inside the same WebView, and a progress dialog covers loading
 * until progress reaches 100. The back key steps back through web history first and only then
 * closes the activity through AppManager.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

@SuppressLint("SetJavaScriptEnabled")
public class OnlineMallActivity extends BaseActivity{

	private TextView tvTitle;
	private WebView webView;
	private SharedPreferencesUtil sharedPreferencesUtil;
	
	public OnlineMallActivity(){
		super(R.layout.activity_store);
	}
	
	@Override
	protected void initViews() {
		sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
		// Only warns when offline; the page load below still runs.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			CommonTools.showShortToast(this, R.string.pleasetryagain);
		}
		
		findViewById();
		webView.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps every link inside this WebView rather
			// than handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// 将应用编号左侧补零至10位
		String userId="";
		// userId starts empty, so padding always runs, adding 10 minus the app number's length
		// zeros. For example, "4521" gives six zeros, then "0000004521"; a number of ten or more
		// characters gets none.
		if(userId.length()<10){
			for(int i=0;i<10-baseApplication.getAppNum().length();i++){
				userId="0"+userId;
			}
		}
		userId = userId+baseApplication.getAppNum();
		webView.loadUrl("http://shop.20000jia.com/?pid=YOUR_PID&puid="+userId);
	}

	public void findViewById(){
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.jingdong);
		webView = (WebView)findViewById(R.id.webView);
		// 启用支持javascript
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 页面自适应屏幕宽度
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		/* WebView滚动条样式*/
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// showProgressDialog is called on every update below 100, and the dialog is
				// dismissed once progress reaches 100.
				if (newProgress == 100) {
					dismissProgressDialog();
				} else {
					String str=StringUtils.getText(OnlineMallActivity.this, R.string.pageloading)+"...";
					showProgressDialog(str);
				}
			}
		});
	}
	
	/**
	 * 返回按钮处理事件
	 * @param view
	 */
	public void onBackBtn(View view){
		AppManager.getInstance().killActivity(OnlineMallActivity.this);
	}
	
	@Override
	protected void initEvents() {
	}

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// With history the key only goes back and is consumed. Otherwise the activity is closed
		// and the key still falls through to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if (webView.canGoBack()) {  
	        	   webView.goBack();
	        	   return true;
	           }
	           else{
	        	   AppManager.getInstance().killActivity(OnlineMallActivity.this);
	           }
		}
	   return super.onKeyDown(keyCode, event);  
	}
	
}
