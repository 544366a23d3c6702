/*
 * Shows the app version, the nursery name stored in preferences, and the agent's phone and website
 * fetched from the server. With no session id, it shows a login prompt whose button starts the
 * login screen for result with request code 1. On return, `initViews` runs again, repeating the
 * whole check. The server callbacks post a message to `mHandler` with `arg1` set to 1 for data or
 * 0 for failure, and the views are updated there.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.LoginActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

/**
 * 关于我们
 */

public class AboutActivity extends BaseActivity {

    private TextView tvTitle;
    private TextView tvNurseryname;
    private TextView tvVersionName;
    private TextView tvPhone;
    private TextView tvWeb;

    public AboutActivity() {
        super(R.layout.activity_about);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.aboutus));
        tvWeb = (TextView) findViewById(R.id.tvWeb);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvNurseryname = (TextView) findViewById(R.id.tvNurseryname);
        tvVersionName = (TextView) findViewById(R.id.tvVersionName);
        // `getVersion` returns an empty string if the package info cannot be read.
        tvVersionName.setText(getVersion());

        SharedPreferencesUtil preferences = new SharedPreferencesUtil(getApplicationContext());
        // An empty default means the label keeps its layout text when no name has been saved.
        String nurseryname = preferences.getValue("nursery_name", "");
        if (!StringUtils.isEmpty(nurseryname)) {
            tvNurseryname.setText(nurseryname);
        }
        // The agent request is only sent when a session id exists.
        if (StringUtils.isEmpty((BaseApplication.getSessionId()))) {
            MessageDialog.JudgeIsLogin(AboutActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AboutActivity.this, LoginActivity.class);
                    intent.putExtra("isLogin", "false");
                    startActivityForResult(intent, 1);
                    // `dialogDel` is a static dialog on `MessageDialog`, and it is closed after
                    // the login screen has been started.
                    if (MessageDialog.dialogDel.isShowing()) {
                        MessageDialog.dialogDel.dismiss();
                    }
                }
            });
        } else {
            getHttpRespose();
        }
    }

    @Override
    protected void initEvents() {
    }

    public void onBackBtn(View v) {
        finish();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            // The back key finishes directly, and the event is then still passed to the default
            // handler.
            finish();
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // `resultCode` is ignored, so the screen rebuilds whether or not login succeeded; with
        // still no session, the prompt appears again.
        if (requestCode == 1) {
            initViews();
        }
    }

    public void getHttpRespose() {
        RequestParams requestParams = new RequestParams();
        // The session id is the only parameter, sent under the key `s_id`.
        requestParams.add("s_id", BaseApplication.getSessionId());
                GenericResponseHandler genericResponseHandler = new GenericResponseHandler(AboutActivity.this, new LoadDatahandler() {
                @Override
                public void onSuccess(PssGenericResponse pssGenericResponse) {
                        Message mes = new Message();
                        mes.arg1 = 1;
                        // Only the data content of the response is passed on, in `obj`.
                        mes.obj = pssGenericResponse.getDataContent();
                        mHandler.sendMessage(mes);
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        Message msg = new Message();
                        msg.arg1 = 0;
                        mHandler.sendMessage(msg);
                    }
                }, true);
        // The post is asynchronous, and one of the two callbacks above runs later.
        HttpClientUtil.asyncPost(PssUrlConstants.GET_AGENT, requestParams, genericResponseHandler);
            }

    /**
     * Created while the activity is constructed on the main thread, so `handleMessage` runs there
     * and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0: {
                    CommonTools.showShortToast(AboutActivity.this, R.string.failedtogetdata);
                    tvPhone.setText("");
                    tvWeb.setText("");
                    break;
                }
                case 1: {
                    // Both fields are cleared first, so values from an earlier load do not linger
                    // when the new data lacks them.
                    tvPhone.setText("");
                    tvWeb.setText("");
                    if (msg.obj == null) {
                        CommonTools.showShortToast(AboutActivity.this, R.string.norelevantinformationfound);
                        return;
                    }
                    // The content must parse as a JSON array, and only its first object is used;
                    // for example, `[{"agentTel":"x"}]` fills the phone and leaves the website
                    // blank.
                    JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
                    if (jsonArray.size() == 0) {
                        CommonTools.showShortToast(AboutActivity.this, R.string.norelevantinformationfound);
                        return;
                    }
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject.containsKey("agentTel")) {
                        tvPhone.setText(jsonObject.getString("agentTel"));
                    }
                    if (jsonObject.containsKey("website")) {
                        tvWeb.setText(jsonObject.getString("website"));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 获取当前版本号
     *
     * @return 版本号
     */
        public String getVersion () {
            try {
                // Any exception while reading the package info gives an empty string instead of a
                // crash.
                PackageManager manager = this.getPackageManager();
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                String version = info.versionName;
                return version;
            } catch (Exception e) {
                return "";
            }
        }
    }
