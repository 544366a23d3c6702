/*
 * Shows the page named by the intent's url extra in a zoomable WebView with JavaScript on, and
 * offers a way on to FileEditorActivity. Links clicked inside the page load in the same view. The
 * OK button is relabeled for editing and passes the id, mainid, url and trem extras it received
 * straight through to the editor.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

public class AlbumPreviewActivity extends BaseActivity {
    private TextView tvTitle;
    private Button btnOk;
    private WebView webView;
    public AlbumPreviewActivity() {
        super(R.layout.activity_albumpreview);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        btnOk = (Button) this.findViewById(R.id.btnOk);
        webView = (WebView) this.findViewById(R.id.webview);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("相册预览");
        btnOk.setText("编辑");
        WebSettings ws;
        ws = webView.getSettings();
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // setInitialScale takes a percentage, so the page opens at 150 percent.
        webView.setInitialScale(150);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
        // Loading the url in the same view and returning true keeps navigation inside this screen
        // instead of handing links to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                view.loadUrl(url);
                //返回true
                return true;
            }
        });


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlbumPreviewActivity.this, FileEditorActivity.class);
                // The extras are copied as they arrived; any that were absent are passed on as
                // null.
                intent.putExtra("id",getIntent().getStringExtra("id"));
                intent.putExtra("mainid",getIntent().getStringExtra("mainid"));
                intent.putExtra("url",getIntent().getStringExtra("url"));
                intent.putExtra("trem",getIntent().getStringExtra("trem"));
                AlbumPreviewActivity.this.startActivity(intent);
            }
        });
    }
    /** 顶部后退按钮 */
    public void onBackBtn(View view) {
        finish();
    }
}
