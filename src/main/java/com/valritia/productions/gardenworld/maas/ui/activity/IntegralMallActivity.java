/*
 * Loads a points-exchange web page once the user's point total has been fetched. initViews sets up
 * the WebView and starts an async query through getIntergrals. On success the response content
 * reaches handler as what 1, is parsed into IntergralManagerInfo, and the page URL is built from
 * the stored account, password and total. Both the title back button and the hardware back key
 * step back through WebView history before closing the activity.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.IntergralManagerInfo;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;

public class IntegralMallActivity extends BaseActivity {
    private WebView webview;
    private ProgressBar myProgressBar;
    private TextView tvTitle;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private ImageView mail_new;

    private Handler handler;
    SharedPreferencesUtil sharedPreferencesUtil;

    public IntegralMallActivity() {
        super(R.layout.activity_integralmall);
    }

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
        mail_new = (ImageView) findViewById(R.id.mail_new);
        // The top-right icon is switched to the ranking image and opens IntergralManagerActivity.
        mail_new.setImageResource(R.drawable.paihang);
        mail_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntegralMallActivity.this, IntergralManagerActivity.class);
                startActivity(intent);
            }
        });
        sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
        tvTitle.setText(R.string.integralmall);

        webview.getSettings().setJavaScriptEnabled(true);

        // Links are loaded into this same WebView, so navigation stays inside the screen and
        // builds up the history that the back handling relies on.
        webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            // The bar is hidden at 100 and nothing in this code shows it again, so later page
            // loads show no progress.
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                myProgressBar.setProgress(progress);
                if (progress == 100) {
                    //加载完成之后，去掉进度条
                    myProgressBar.setVisibility(View.GONE);
                }
            }
        });

        getIntergrals();

        // Only what 1 is acted on; failures are shown as a toast directly in getIntergrals.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // When a stored value is missing, getValue returns "0000", which is then sent
                    // in the query string in its place.
                    IntergralManagerInfo intergralManagerInfo = JSON.parseObject(msg.obj.toString(), IntergralManagerInfo.class);
                    //带上账号和积分加载兑换页面
                    webview.loadUrl("http://school.example/mobile/exchange.php?usr=" + sharedPreferencesUtil.getValue("user_no", "0000") + "&pwd="
                            + sharedPreferencesUtil.getValue("user_pass", "0000") + "&point=" + intergralManagerInfo.getTotalnum());
                }

            }
        };

    }

    @Override
    protected void initEvents() {

    }

    /**
     * Posts tag "yd" with the session id to the points query endpoint. GenericResponseHandler
     * wraps the local callback, which either forwards the content or shows the failure message.
     */
    private void getIntergrals() {
        LoadDatahandler handler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse response) {
                Message message = new Message();
                message.what = 1;
                message.obj = response.getDataContent();
                // The local LoadDatahandler variable is also named handler, so the field has to be
                // reached through IntegralMallActivity.this.
                IntegralMallActivity.this.handler.sendMessage(message);

            }

            @Override
            public void onFailure(String errorCode, String failureMessage) {
                ToastUtil.showShortToast(IntegralMallActivity.this, failureMessage);
            }
        };

        RequestParams params = new RequestParams();
        params.add("tag", "yd");
        params.add("s_id", BaseApplication.getSessionId());

        GenericResponseHandler responseHandler = new GenericResponseHandler(this, handler, true);
        HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INTERGRALS, params, responseHandler);

    }

    /**
     * The back key is consumed when the WebView can go back. Otherwise the activity finishes and
     * the event still passes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下返回键时，WebView能回退就回退，否则关闭页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
