/*
 * Shows an education news web page inside this fragment, with a share button for the page
 * currently open. loadFragment first sets up the WebView through findViewById(). It then adds the
 * share action and keeps every clicked link inside the WebView. Last, it opens the fixed start
 * page. The chrome client keeps txtTitle set to the latest page title, which the share action uses
 * as its text. When a page finishes loading, it hides btn on the start page and shows it on any
 * other page.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 *   教育资讯
 */
public class InformationFragment extends BaseFragment {
    private WebView webView;
    private String txtTitle;
    private Button btn;
    public InformationFragment(){
        super(R.layout.fragment_information);
    }

    @Override
    protected void loadFragment() {
        // This only warns with a toast: setup and page loading continue when no network is
        // reported.
        if (!NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            CommonTools.showShortToast(getActivity(), R.string.pleasetryagain);
        }
        // This must run before the listeners and loadUrl below, because it assigns webView.
        findViewById();
        btn = (Button)view.findViewById(R.id.btn);
        TextView tv = (TextView)view.findViewById(R.id.tvTitles);
        tv.setText(""+BaseApplication.getNkName());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareSDK.initSDK(getContext());
                OnekeyShare Onekeyshare = new OnekeyShare();
                Onekeyshare.setNotification(R.drawable.push_24, getContext().getString(R.string.app_name));
                Onekeyshare.setTitle(BaseApplication.getNkName()+"分享的资讯");
                Onekeyshare.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl) + "/static/html/md/informationCate/information_zixun.html?ouid=" + BaseApplication.getOuId()+"&weburl="+Uri.encode(webView.getUrl()));
                Onekeyshare.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl) + "/static/html/md/informationCate/information_zixun.html?ouid=" + BaseApplication.getOuId()+"&weburl="+Uri.encode(webView.getUrl()));
                // This holds the last title reported by onReceivedTitle, and stays null until a
                // title arrives.
                Onekeyshare.setText(txtTitle);
                Onekeyshare.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));
                Onekeyshare.show(getContext());
            }

        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl("http://jiaoyu.juesheng.com/?channel=10&identity=1,2,3&grade=1,2,3&province=24&track_code=8huasheng");
    }

    public void findViewById() {
        webView = (WebView)findViewById(R.id.webView);
        WebSettings set = webView.getSettings();

        set.setJavaScriptEnabled(true);

        // A wide viewport with overview mode lays the page out at its declared width and zooms out
        // to fit the screen.
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Any progress value below 100 calls showLoadingDialog again, so it runs on each
                // progress step of a load.
                if (progress == 100) {
                    dismissLoadingDialog();
                    String url = webView.getUrl();
                    // 资讯首页不显示分享按钮
                    if(url != null && url.startsWith("http://jiaoyu.juesheng.com/?channel")){
                        // The prefix test matches the start page with any query string, so only
                        // that page hides the share button.
                        btn.setVisibility(View.GONE);
                    }else{
                        btn.setVisibility(View.VISIBLE);
                    }
                } else {
                    showLoadingDialog(StringUtils.getText(getActivity(),R.string.pageloading)+"...");
                }
            }
            @Override
            public void onReceivedTitle(WebView view,String title) { // 获取网页标题
                super.onReceivedTitle(view, title);
                txtTitle = title;
            }
        });
    }
}
