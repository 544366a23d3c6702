/*
 * Settings screen that sends each row tap to another screen, clears the image and file caches,
 * runs a manual update check and handles logout. getQianbao posts the session id to a wallet
 * endpoint, and the reply is passed to mHandler on the main thread, which sets index. The wallet
 * row's click reads index to choose between the wallet-registration screen and the wallet screen.
 * Logout goes through a bottom popup: confirming it logs out of the IM SDK, clears its cached
 * events and friend data, and posts a server logout. Both server callbacks then reset the session
 * and login state, open the login screen and close all activities.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.GlobalVariables;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.components.UpdateManager;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.LoginActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.tencentui.FriendshipInfo;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.ExitView;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.io.File;

/**
 * 设置页面
 *
 */
public class SystemSetActivity extends BaseActivity implements View.OnClickListener {
    //我的钱包  我的积分   积分商城  礼物 设置语言 个人信息   修改密码  设置  意见反馈   版本更新 关于我们 清理缓存  退出登陆
    private LinearLayout qianbao;//我的钱包
    private LinearLayout mypoint;//我的积分
    private LinearLayout pointintegral;//积分商城
    private LinearLayout liwu;//礼物
    private LinearLayout switchlanguage;//设置语言



    private LinearLayout myinfo;//个人信息
    private LinearLayout modifypassword;//修改密码
    private LinearLayout syssetting;//设置
    private LinearLayout feedback;//意见反馈
    private LinearLayout checkupdate;//版本更新
    private LinearLayout aboutus;//关于我们
    private LinearLayout clearCache;
    private TextView tvTitle;
    private Button mExitButton;//退出登陆
    /**
     * Starts at 0 and is changed only by mHandler when the wallet reply arrives; the wallet row
     * opens QianbaozhuceActivity while it is 0 and QianbaoActivity otherwise.
     */
    private int index = 0;
    /**
     * A new popup is created on each logout tap that has a session; the cancel button dismisses
     * the most recent one.
     */
    private ExitView exit;

    @Override
    public void onStart() {
        super.onStart();
        // The wallet status is fetched again each time the screen becomes visible, so coming back
        // from the registration screen refreshes index.
        getQianbao();
    }

    public SystemSetActivity() {
        super(R.layout.fregment_setting_new);
    }

    @Override
    protected void initViews() {
        // findCtrl must run first, because AddCtrlClick dereferences the fields that it assigns.
        findCtrl();
        AddCtrlClick();
    }

    @Override
    protected void initEvents() {
    }


    protected void findCtrl() {
        ((TextView) findViewById(R.id.tvTitles)).setText("" + BaseApplication.getNkName());
        LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setVisibility(View.VISIBLE);
        // 左侧直接关闭当前页，返回
        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mypoint = (LinearLayout) findViewById(R.id.mypoint);
        pointintegral = (LinearLayout) findViewById(R.id.pointintegral);
        mExitButton = (Button) findViewById(R.id.personal_exit);
        myinfo = (LinearLayout) findViewById(R.id.myinfo);
        modifypassword = (LinearLayout) findViewById(R.id.modifypassword);
        syssetting = (LinearLayout) findViewById(R.id.syssetting);
        feedback = (LinearLayout) findViewById(R.id.feedback);
        checkupdate = (LinearLayout) findViewById(R.id.checkupdate);
        aboutus = (LinearLayout) findViewById(R.id.aboutus);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        clearCache = (LinearLayout) findViewById(R.id.clearCache);
        qianbao = (LinearLayout) findViewById(R.id.qianbao);
        // tvTitle is a different view from tvTitles above; it shows the setup string in bold.
        tvTitle.setText(R.string.setup);
        tvTitle.getPaint().setFakeBoldText(true);
        liwu = (LinearLayout) findViewById(R.id.liwu);
        // The gift row's listener is attached here, not in AddCtrlClick; both routes lead to the
        // shared onClick.
        liwu.setOnClickListener(this);

        switchlanguage = (LinearLayout) findViewById(R.id.switchlanguage);
    }

    protected void AddCtrlClick() {


        mypoint.setOnClickListener(this);
        pointintegral.setOnClickListener(this);
        mExitButton.setOnClickListener(this);
        myinfo.setOnClickListener(this);
        modifypassword.setOnClickListener(this);
        syssetting.setOnClickListener(this);
        feedback.setOnClickListener(this);
        checkupdate.setOnClickListener(this);
        aboutus.setOnClickListener(this);
        clearCache.setOnClickListener(this);
        switchlanguage.setOnClickListener(this);

        // The wallet row gets its own listener because the shared onClick has no branch for its
        // id.
        qianbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("fff", "ffff"
                        + index);
                // index is set asynchronously, so a tap made before the reply arrives uses the old
                // value, which is 0 on a fresh screen.
                if (index == 0) {
                    Intent intent = new Intent(SystemSetActivity.this, QianbaozhuceActivity.class);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(SystemSetActivity.this, QianbaoActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The request is also sent from onStart, so it can go out more than once for one opening;
        // each reply just overwrites index.
        getQianbao();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.myinfo) {
            startActivity(PersonalInfoActivity.class);
        } else if (i == R.id.modifypassword) {
            startActivity(ChangePasswordActivity.class);
        } else if (i == R.id.syssetting) {//设置
            startActivity(new Intent(this, SysSettingActivity.class));
        } else if (i == R.id.feedback) {
            startActivity(FeedbackActivity.class);
        } else if (i == R.id.checkupdate) {
            // This writes "1" to the same is_warn_update key that SystemUpdateActivity's checkbox
            // can set to "0", so a manual check turns update prompts back on before UpdateManager
            // runs.
            new SharedPreferencesUtil(getApplicationContext()).setValue("is_warn_update", "1");
            UpdateManager updateManager = new UpdateManager(this);
            updateManager.setShowNoUpdateMsg(true);
            updateManager.checkUpdate();

        } else if (i == R.id.aboutus) {
            startActivity(AboutActivity.class);
        } else if (i == R.id.personal_exit) {
            // With no session id the exit button opens the login screen instead of the
            // confirmation popup.
            if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                exit = new ExitView(SystemSetActivity.this, itemsOnClick);
                // The popup is anchored at the bottom centre of the laySetting view.
                exit.showAtLocation((View) findViewById(R.id.laySetting), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else if (i == R.id.clearCache) {//清除缓存
            // Memory and disk image caches are cleared first, then the app cache directory is
            // emptied; the toast is shown whatever the deletions returned.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            deleteFile(getCacheDir());
            CommonTools.showShortToast(this, R.string.cleancache);
        } else if (i == R.id.pointintegral) {//积分商城
            startActivity(new Intent(this, IntegralMallActivity.class));
        } else if (i == R.id.mypoint) {//我的积分
            startActivity(new Intent(this, IntergralManagerActivity.class));
        }else if(i == R.id.liwu){//礼物
            startActivity(new Intent(this, TechectListActivity.class));

        }
        else if(i == R.id.switchlanguage){
            startActivity(new Intent(this, SwitchLanguageActivity.class));

        }
    }

    /**
     * Private overload that takes a File, separate from Context.deleteFile(String). It recurses
     * depth-first and deletes only files, so the cache root and its subfolders remain, empty.
     * Delete results are ignored, and a null from listFiles (an I/O error) just skips that folder
     * because of the loop condition.
     */
    private void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
        }
    }

    /**
     * 获取信息
     */
    public void getQianbao() {
        RequestParams params = new RequestParams();
        // The session id is read at call time; after logout it is an empty string.
        params.add("sid", BaseApplication.getSessionId());
        GenericResponseHandler h = new GenericResponseHandler(SystemSetActivity.this, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse result) {

                Message msg = new Message();
                // arg1 1 marks success and carries the response's data content in obj.
                msg.arg1 = 1;

                msg.obj = result.getDataContent();

                mHandler.sendMessage(msg);

            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                Message msg = new Message();
                msg.obj = errMsg;
                // mHandler has no case for arg1 0, so a failed request leaves index at its
                // previous value.
                msg.arg1 = 0;
                mHandler.sendMessage(msg);

            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.QIANBAOZHUCE, params, h);

    }

    //Handler
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {

                case 1:
                    // getDataContent must not be null here, since toString is called on it.
                    Log.e("fff", "222222 " + msg.obj.toString());
                    String a = msg.obj.toString();
                    // Example: content "0" gives index 0 and the registration screen; "1", or any
                    // other value such as "2", gives index 1 and the wallet screen.
                    if(a.equals("1")){
                        index = 1;
                    }else if(a.equals("0")){
                        index = 0;
                    }else {
                        index = 1;
                    }
                    break;
            }
        }
    };

    // 为弹出窗口实现监听类

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.btn_exit) {
                // The IM logout is asynchronous and its result is only logged; local clearing and
                // the server logout go ahead without waiting for it.
                TIMManager.getInstance().logout(new TIMCallBack() {
                    @Override
                    public void onSuccess() {
                        Log.d("QalService", "logout success. code:  errmsg: ");
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.d("QalService", "logout failed. code: " + i + " errmsg: " + s);
                    }
                });
                MessageEvent.getInstance().clear();
                FriendshipInfo.getInstance().clear();
                // Declared final so the anonymous callbacks below can use it.
                final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
                        getApplicationContext());

//从远端注销
                LoadDatahandler cb = new LoadDatahandler() {

                    @Override
                    public void onSuccess(PssGenericResponse result) {

                        // Only the success path writes user_islogin as false.
                        sharedPreferencesUtil.setValue("user_islogin", false);

                        baseApplication = (BaseApplication) getApplicationContext();

                        // The session and login flags are cleared in both callbacks, so the user
                        // is logged out locally even if the server call fails.
                        BaseApplication.setSessionId("");
                        baseApplication.setIsLogin(false);
                        if (baseApplication.getGradeClassList() != null) {
                            baseApplication.getGradeClassList().clear();
                        }
                        GlobalVariables.setLogin(false);

                        GlobalVariables.setS_id("");

                        CommonTools.showShortToast(SystemSetActivity.this, R.string.exitloginsuccess);

                        Intent intent = new Intent(SystemSetActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // The login screen is started before killAllActivity runs, and finish
                        // closes this screen.
                        AppManager.getInstance().killAllActivity();
                        finish();
                    }

                    @Override
                    public void onFailure(String errCode, String errMsg) {

                        baseApplication = (BaseApplication) getApplicationContext();
                        BaseApplication.setSessionId("");
                        baseApplication.setIsLogin(false);
                        GlobalVariables.setLogin(false);

                        GlobalVariables.setS_id("");
                        if (baseApplication.getGradeClassList() != null) {
                            baseApplication.getGradeClassList().clear();
                        }
                        CommonTools.showShortToast(SystemSetActivity.this,
                                R.string.exitloginsuccess);
                        Intent intent = new Intent(SystemSetActivity.this, LoginActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().killAllActivity();
                        finish();

                    }
                };

                RequestParams params = new RequestParams();
                // The session id is read while the request is built, before either callback clears
                // it, so the server receives the current one.
                params.add("s_id", BaseApplication.getSessionId());
                params.add("device_token", BaseApplication.getInstance().getToken());
                GenericResponseHandler h = new GenericResponseHandler(SystemSetActivity.this, cb);

                HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGOUT, params, h);

            } else if (i == R.id.btn_cancel) {
                // This depends on exit having been assigned in onClick when the popup was shown.
                exit.dismiss();

            }
        }

    };
}
