/*
 * Shows a remote file in a WebView. The page address comes from the launching Intent's "url"
 * extra, JavaScript is enabled and a progress bar tracks loading. Both the on-screen back button
 * and the hardware back key step back through the WebView's history before closing the screen.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.SimpleDateFormat;

public class FileManagerListContentActivity extends BaseActivity {
    private WebView webview;
    private ProgressBar myProgressBar;
    private TextView tvTitle;
    SharedPreferencesUtil sharedPreferencesUtil;
    private Handler handler;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public FileManagerListContentActivity() {
        super(R.layout.activity_integralmall);
    }

    /**
     * Goes back through the page history first; the screen closes only when no history is left.
     */
    public void onBackBtn(View view) {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }



    @Override
    protected void initViews() {
        webview = (WebView) findViewById(R.id.webview);
        myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
        tvTitle.setText("文件内容");
        webview.getSettings().setJavaScriptEnabled(true);
        // Links load inside this same WebView instead of being handed to another app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view,newProgress);
                myProgressBar.setProgress(newProgress);
                // The bar is hidden once loading reaches 100, and nothing here shows it again for
                // later pages.
                if (newProgress == 100){
                    myProgressBar.setVisibility(View.GONE);
                }
            }
        });
        String url = getIntent().getStringExtra("url");

        webview.loadUrl(url);
    }

    @Override
    protected void initEvents() {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // With history left, the key is consumed by returning true; otherwise the screen finishes
        // and the event still passes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack();//返回上一页面
                return true;
            } else {
                finish();
            }
        }
        // 可以继续接着进行事件传递，不影响其他分发
        return super.onKeyDown(keyCode, keyEvent);
    }
}
