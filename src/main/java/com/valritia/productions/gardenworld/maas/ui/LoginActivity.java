/*
 * Runs the login screen. On start it records device details into global state, restores the
 * remembered account and school when the remember box is checked, and clicks login itself when
 * launched with the extra isLogin set to "false". A login click checks four fields, saves them to
 * preferences and posts a session request with an encoded password; one handler both accepts the
 * reply and re-posts on failure. A successful reply fills BaseApplication and GlobalVariables with
 * session and user data, then opens either the password-change screen (request 9000) or the main
 * screen plus IM login. createLayout and getHttpRequest build a separate cascading picker for
 * province, city, zone and kindergarten, where each step queries with the code chosen in the step
 * before.
 */
package com.valritia.productions.gardenworld.maas.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.GlobalVariables;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.config.TIMLoginConfig;
import com.valritia.productions.gardenworld.maas.ui.activity.ChangePasswordActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SelectSchoolsActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.tencentui.FriendshipInfo;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.CryptoTools;
import com.valritia.productions.gardenworld.maas.utils.DeviceUtil;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.List;
import java.util.Map;

/**
 * A login screen that also handles its own clicks through View.OnClickListener. Button, checkbox
 * and link taps are routed by view id in onClick.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only ever null in this class; selectNursery opens the school picker only while this is null
     * or not showing.
     */
    private AlertDialog schoolAlertDialog;
    private CheckBox chkIsRemember;

    private EditText evName, evPass;
    private Button btnLogin;
    private TextView tvFindPass, tvRegister, tvOuid;

    /**
     * Shows the chosen school name; btnLogin_Click refuses to log in while its text is empty.
     */
    private Button evNursery;
    private static final String TAG = "LoginActivity";
    /**
     * Each holds "code,name" for the pick made at its level, e.g. code 11 and name X give "11,X".
     * The next level sends only the part before the first comma.
     */
    private String province, city, zone, nk;
    /**
     * Null until createLayout inflates the picker layout; getHttpRequest writes the picked names
     * into them.
     */
    private Button et_sheng, et_shi, et_qu, et_yuan;
    //循环登录循环加载3次
    private int num;

    /**
     * Hands the login layout to BaseActivity, which is expected to inflate it before the init
     * hooks run.
     */
    public LoginActivity() {
        super(R.layout.activity_login);
        schoolAlertDialog = null;
    }

    @Override
    protected void initActivity() {
        // Binds the widgets once; every later method assumes these fields are set. num starts at 0
        // so the first login gets the full retry budget.
        super.initActivity();
        num = 0;
        evName = (EditText) findViewById(R.id.evName);
        evPass = (EditText) findViewById(R.id.evPass);
        chkIsRemember = (CheckBox) findViewById(R.id.chkIsRemember);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvFindPass = (TextView) findViewById(R.id.tvFindPass);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        tvOuid = (TextView) findViewById(R.id.tvOuid);
        evNursery = (Button) findViewById(R.id.evNursery);
    }

    @Override
    protected void initViews() {
        //可用来获取wifi状态
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on when off, before the connection address is read on the next line.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // The address from getIpAddress is converted to dotted text by intToIp and kept globally
        // with the OS version, model and SDK level.
        GlobalVariables.setIp4(intToIp(wifiManager.getConnectionInfo().getIpAddress()));
        GlobalVariables.setDevos_ver(android.os.Build.VERSION.RELEASE);
        GlobalVariables.setDevice_model(android.os.Build.MODEL);
        GlobalVariables.setVersion_sdk(android.os.Build.VERSION.SDK);
        // The device id stored here is sent as device_id with every login request, retries
        // included.
        GlobalVariables.setDeviceId(new DeviceUtil(LoginActivity.this).getDeviceId());

        // 为控件添加事件
        btnLogin.setOnClickListener(this);
        tvFindPass.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        chkIsRemember.setOnClickListener(this);
        //软键盘弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        SharedPreferencesUtil pref = new SharedPreferencesUtil(
                LoginActivity.this.getApplicationContext());
        // 记住密码状态
        chkIsRemember.setChecked(pref
                .getValue("user_rememberpass", true));
        // Only a checked box restores the account, password, school name and school id; tvOuid
        // must be filled for login to pass its checks.
        if (chkIsRemember.isChecked()) {
            evName.setText(pref.getValue("user_no", ""));
            evPass.setText(pref.getValue("user_pass", ""));
            evNursery.setText(pref.getValue("nursery_name", ""));
            tvOuid.setText(pref.getValue("NURSERY_OUID", ""));

            // 保存状态
            pref.setValue("user_rememberpass", true);
        }
        // Clears application, message and friendship state held from any earlier session before a
        // new login starts.
        baseApplication.clearAll();
        MessageEvent.getInstance().clear();
        FriendshipInfo.getInstance().clear();
        //当登录信息不为空,并收到了退出而重新登录信号时候,自动登录
        if (!"".equals(evName.getText().toString()) && "false".equals(getIntent().getStringExtra("isLogin"))) {
            // Goes through onClick and btnLogin_Click, so the automatic login meets the same
            // double-click, loading and empty-field checks as a real tap.
            btnLogin.callOnClick();
        }
    }

    @Override
    protected void initEvents() {
    }

    protected void tvFindPass_Click() {

    }

    protected void tvRegister_Click() {

    }

    @Override
    public void onClick(View v) {

        // Dispatches on view id. Only the login button, the two links and the remember box are
        // registered in initViews.
        int id = v.getId();

        if (id == R.id.btnLogin) {
            btnLogin_Click();

        } else if (id == R.id.tvFindPass) {
            tvFindPass_Click();

        } else if (id == R.id.tvRegister) {
            tvRegister_Click();

        } else if (id == R.id.chkIsRemember) {
            SharedPreferencesUtil pref = new SharedPreferencesUtil(LoginActivity.this.getApplicationContext());
            // The remember choice is saved the moment the box is toggled, apart from any login
            // attempt.
            pref.setValue("user_rememberpass", chkIsRemember.isChecked());
        }
    }

    // 登录按钮
    protected void btnLogin_Click() {
        // 判断登陆按钮是否快速点击
        if (CommonTools.isFastDoubleClick(this)) {
            // Ignores a second tap that CommonTools treats as too fast.
            return;
        }
        // 判断是否登陆中
        if (isShowingLoadingDialog()) {
            // A showing loading dialog means a login request is already in flight.
            return;
        }

        // Account, password and school id are trimmed; the school name is not.
        String user_id = evName.getText().toString().trim();
        String password = evPass.getText().toString().trim();
        String ouid = tvOuid.getText().toString().trim();

        // 获取学校名称并保存
        String name = evNursery.getText().toString();
        // 设置学校O_UID到全局变量
        new BaseApplication();
        // The school id and name go into global state before validation, so a rejected attempt
        // still overwrites them. loginAuthentication later reads the id back through
        // BaseApplication.getOuId.
        BaseApplication.setOuId(ouid);
        // 设置学校名称到全局变量
        BaseApplication.setNkName(name);
        // Checks run in a fixed order: school name, account, password, school id, and the first
        // empty one shows its toast. For example, a name with an empty id resets the school button
        // to its prompt text, so the school must be picked again.
        if (name.length() == 0) {
            CommonTools.showShortToast(LoginActivity.this, R.string.pleasechoosekindergarten);
            return;
        } else if (user_id.length() == 0) {
            CommonTools.showShortToast(LoginActivity.this, R.string.usernameisnotempty);
            return;
        } else if (password.length() == 0) {
            CommonTools.showShortToast(LoginActivity.this, R.string.pleaseinputapassword);
            return;
        } else if (ouid.length() == 0) {
            CommonTools.showShortToast(LoginActivity.this, R.string.errorpleasereselectkindergarten);
            evNursery.setText(R.string.pleasechoosekindergarten);
            return;
        } else {
            // All four values are saved before the request whatever the remember box says, so
            // initViews can restore them next time.
            SharedPreferencesUtil pref = new SharedPreferencesUtil(
                    LoginActivity.this.getApplicationContext());
            pref.setValue("user_no", user_id);
            pref.setValue("user_pass", password);
            pref.setValue("nursery_name", name);
            pref.setValue("NURSERY_OUID", ouid);
            try {
                // Exceptions thrown before the request is posted, such as from password encoding
                // in loginAuthentication, are caught and logged here.
                loginAuthentication(LoginActivity.this, user_id, password);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    //选择幼儿园
    public void selectNursery(View v) {
        // Same fast-tap guard as the login button.
        if (CommonTools.isFastDoubleClick(this)) {
            return;
        }
        if (schoolAlertDialog != null && schoolAlertDialog.isShowing()) {
            return;
        }
        Intent i = new Intent(this, SelectSchoolsActivity.class);
        // Request code 1; onActivityResult matches the school picker by result code 1, not by this
        // request code.
        startActivityForResult(i, 1);
    }

    //回调方法,点击选择幼儿园获取到的返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            // The picker returns the school name and id in the extras "name" and "ouid"; they fill
            // the two fields that login validates.
            evNursery.setText(data.getStringExtra("name"));
            tvOuid.setText(data.getStringExtra("ouid"));
        } else if (requestCode == 9000 && resultCode == RESULT_OK) {
            // 9000 is the request code used for ChangePasswordActivity after a first login. The
            // returned password only refills the field, and the user must tap login again.
            String password = data.getStringExtra("password");
            evPass.setText(password);
        }
        return;
    }

    /**
     * flag picks the level: 0 province, 1 city, 2 zone, 3 kindergarten. It decides which keys are
     * parsed, which button and field the pick updates, and whether GET or POST is used. title
     * becomes the dialog title.
     */
    public void getHttpRequest(final String title, String url, RequestParams params, final int flag) {
        LoadDatahandler loadHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                if (response.getConcreteDataObject() == null) return;
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> kvList = (List<Map<String, Object>>) response.getConcreteDataObject();
                // Three parallel arrays sized to the list, so item i in the dialog maps to code i
                // and unique id i.
                final String[] dataName = new String[kvList.size()];
                final String[] dataCode = new String[kvList.size()];
                final String[] uniquIdCode = new String[kvList.size()];
                Map<String, Object> map;
                switch (flag) {
                    case 0:
                        // Levels 0 to 2 read the lowercase keys name and code. Level 3 reads NAME,
                        // SECRET_CODE and UNIQUE_ID.
                        for (int i = 0; i < kvList.size(); i++) {
                            map = kvList.get(i);
                            dataName[i] = (String) map.get("name");
                            dataCode[i] = (String) map.get("code");
                        }
                        break;
                    case 1:
                        for (int i = 0; i < kvList.size(); i++) {
                            map = kvList.get(i);
                            dataName[i] = (String) map.get("name");
                            dataCode[i] = (String) map.get("code");
                        }
                        break;
                    case 2:
                        for (int i = 0; i < kvList.size(); i++) {
                            map = kvList.get(i);
                            dataName[i] = (String) map.get("name");
                            dataCode[i] = (String) map.get("code");
                        }
                        break;
                    case 3:
                        for (int i = 0; i < kvList.size(); i++) {
                            map = kvList.get(i);
                            dataName[i] = (String) map.get("NAME");
                            dataCode[i] = (String) map.get("SECRET_CODE");
                            uniquIdCode[i] = (String) map.get("UNIQUE_ID");
                        }
                        break;
                }
                // The list shows only the names. A tap at index which takes the code from the same
                // index.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(
                        LoginActivity.this)
                        .setTitle(title).setItems(dataName,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        switch (flag) {
                                            case 0:
                                                et_sheng.setText(dataName[which]);
                                                // Stored as "code,name" so the city query can split
                                                // off the code.
                                                province = dataCode[which] + "," + dataName[which];
                                                break;
                                            case 1:
                                                et_shi.setText(dataName[which]);
                                                city = dataCode[which] + "," + dataName[which];
                                                break;
                                            case 2:
                                                et_qu.setText(dataName[which]);
                                                zone = dataCode[which] + "," + dataName[which];
                                                break;
                                            case 3:
                                                et_yuan.setText(dataName[which]);
                                                nk = dataCode[which] + "," + dataName[which];
                                                // Only a kindergarten pick also stores the school's
                                                // unique id on the application.
                                                baseApplication.setUniqueId(uniquIdCode[which]);
                                                break;
                                        }
                                    }
                                });
                // The loading dialog that the button handler showed is closed before the picker
                // appears.
                dismissLoadingDialog();
                builder1.show();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // Closes the loading dialog and shows the server's error text.
                dismissLoadingDialog();
                CommonTools.showLongToast(LoginActivity.this,
                        errorMessage);
            }
        };

        boolean isHasNetWork = NetworkUtils.isNetworkAvailable(this);
        if (!isHasNetWork) {
            // Without a network the caller's loading dialog is closed here and no request is made.
            dismissLoadingDialog();
            CommonTools.showShortToast(this, R.string.networkconnectionnotopen);
            return;
        }
        GenericResponseHandler handler = new GenericResponseHandler(this,
                loadHandler, false);
        // The province list is fetched with GET and no parameters. City, zone and kindergarten are
        // POSTed with the parent code.
        if (flag == 0) {
            HttpClientUtil.asyncGet(url, null, handler);
        } else
            HttpClientUtil.asyncPost(url, params, handler);
    }

    /**
     * Inflates the four-level picker and wires its buttons. Each level needs the level above to
     * show text, and picking a level clears everything below it. The caller owns the returned
     * view.
     */
    public View createLayout() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(
                R.layout.login_selectnursery_dialog, null);

        et_sheng = (Button) layout.findViewById(R.id.et_sheng);
        et_shi = (Button) layout.findViewById(R.id.et_shi);
        et_qu = (Button) layout.findViewById(R.id.et_qu);
        et_yuan = (Button) layout.findViewById(R.id.et_yuan);

        et_sheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while any request's loading dialog is showing.
                if (mLoadingDialog != null && mLoadingDialog.isShowing())
                    return;
                LoginActivity.this.showLoadingDialog(StringUtils
                        .getText(LoginActivity.this, R.string.getinprovinces));
                try {
                    getHttpRequest("选择省份", PssUrlConstants.QUERY_PROVINCE, null, 0);
                } catch (Exception e) {
                    LoginActivity.this.dismissLoadingDialog();
                    CommonTools.showShortToast(
                            LoginActivity.this,
                            R.string.getfailedpleasereaccess);
                }
                // Lower levels and their stored codes are cleared as soon as the province request
                // starts, so a stale city, zone or school code is never sent with a new province.
                et_shi.setText("");
                et_qu.setText("");
                et_yuan.setText("");
                city = "";
                zone = "";
                nk = "";
            }
        });

        et_shi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing())
                    return;
                //et_sheng内容为空的时候
                if (StringUtils.isEmpty(et_sheng.getText().toString())) {
                    CommonTools.showShortToast(LoginActivity.this, R.string.pleaseselectprovince);
                    //et_sheng内容不为空的时候
                } else {
                    LoginActivity.this.showLoadingDialog(StringUtils
                            .getText(LoginActivity.this, R.string.getinthecity));
                    try {
                        RequestParams params = new RequestParams();
                        // Sends only the province code, e.g. "11,X" gives "11".
                        params.add("p_province", province.split(",")[0]);
                        getHttpRequest("选择城市", PssUrlConstants.QUERY_CITY, params, 1);
                    } catch (Exception e) {
                        LoginActivity.this.dismissLoadingDialog();
                        CommonTools.showShortToast(
                                LoginActivity.this,
                                R.string.pleasetryagain);
                    }
                    // Starting a city request clears zone and kindergarten.
                    et_qu.setText("");
                    et_yuan.setText("");
                    zone = "";
                    nk = "";
                }
            }
        });

        et_qu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing())
                    return;
                if (StringUtils.isEmpty(et_shi.getText().toString())) {
                    CommonTools.showShortToast(LoginActivity.this, R.string.pleaseselectthecity);
                } else {
                    LoginActivity.this.showLoadingDialog(StringUtils
                            .getText(LoginActivity.this, R.string.getregion));
                    try {
                        RequestParams params = new RequestParams();
                        // The zone query uses the city code split from "code,name" in the same
                        // way.
                        params.add("p_city", city.split(",")[0]);
                        getHttpRequest("选择区域", PssUrlConstants.QUERY_ZONE, params, 2);
                    } catch (Exception e) {
                        LoginActivity.this.dismissLoadingDialog();
                        CommonTools.showShortToast(
                                LoginActivity.this,
                                R.string.pleasetryagain);
                    }
                    // Starting a zone request clears only the kindergarten.
                    et_yuan.setText("");
                    nk = "";
                }
            }
        });

        et_yuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing())
                    return;
                if (StringUtils.isEmpty(et_qu.getText().toString())) {
                    CommonTools.showShortToast(LoginActivity.this, R.string.pleaseselectaregion);
                } else {
                    LoginActivity.this.showLoadingDialog(StringUtils
                            .getText(LoginActivity.this, R.string.getkindergarten));
                    try {
                        RequestParams params = new RequestParams();
                        // The kindergarten query uses the zone code. Picks at this level also set
                        // the school unique id in getHttpRequest.
                        params.add("p_zone", zone.split(",")[0]);
                        getHttpRequest("选择幼儿园", PssUrlConstants.QUERY_NKINFO, params, 3);
                    } catch (Exception e) {
                        LoginActivity.this.dismissLoadingDialog();
                        CommonTools.showShortToast(
                                LoginActivity.this,
                                R.string.pleasetryagain);
                    }
                }
            }
        });

        return layout;
    }

    /**
     * Shows the loading dialog, saves the credentials, then posts id, encoded password, school id
     * and device id to the session endpoint. The answer comes back through loadHandler. Returns
     * true once the request is queued, and encoding errors escape to btnLogin_Click before
     * anything is sent.
     */
    private Boolean loginAuthentication(Context mainUI, final String user_account, final String user_password) throws Exception {
        showLoadingDialog();
        // Resets the retry counter so each new login gets three retries.
        num = 0;
        final SharedPreferencesUtil pref = new SharedPreferencesUtil(
                LoginActivity.this.getApplicationContext());
        pref.setValue("user_no", user_account);
        pref.setValue("user_pass", user_password);

        //进行回调获取返回数据
        LoadDatahandler loadHandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse response) {
                // The dialog is closed first on every success path.
                dismissLoadingDialog();
                @SuppressWarnings("unchecked")
                final Map<String, Object> data = (Map<String, Object>) response
                        .getConcreteDataObject();
                Log.d("sun", "onSuccess");
                // SESSION_ID, USER_ID, IM_USER, USER_NAME, POST, APPNUM and TLS_USIGN are read
                // with get and toString, so the reply must carry them. The remaining fields go
                // through CommonTools.getStringByMap.
                String s_id = data.get("SESSION_ID").toString();
                BaseApplication.setSessionId(s_id);
                baseApplication.setUserId(data.get("USER_ID")
                        .toString());
                //设置Im用户
                baseApplication.setImUser(data.get("IM_USER").toString());
                //设置用户名
                baseApplication.setUserName(data.get("USER_NAME").toString());
                //用户职务
                baseApplication.setUserPost(data.get("POST").toString());
                //用户昵称
                baseApplication.setUserNickName(CommonTools.getStringByMap(data, "USER_NICKNAME"));
                //用户头像
                baseApplication.setUserHeadImg(CommonTools.getStringByMap(data, "USER_HEADIMG"));

                //上学点
                baseApplication
                        .setArriveTime(CommonTools.getStringByMap(data, "ARRIVE_TIME"));
                //放学点
                baseApplication
                        .setLeaveTime(CommonTools.getStringByMap(data, "LEAVE_TIME"));
                //账户ID
                baseApplication
                        .setAccountId(CommonTools.getStringByMap(data, "ACOUNT_ID"));

                baseApplication
                        .setAppNum(data.get("APPNUM").toString());
                baseApplication
                        .setIsLogin(true);
                baseApplication.setTencentSig(data.get("TLS_USIGN").toString());

                // GlobalVariables mirrors the login flag and session id kept on BaseApplication.
                GlobalVariables.setLogin(true);
                GlobalVariables.setS_id(s_id);

                //第一次登录,修改初始密码
                if (!StringUtils.isEmpty(CommonTools.getStringByMap(data, "ISPASS")) && "0".equals(CommonTools.getStringByMap(data, "ISPASS"))) {

                    // On this path the screen stays open, and the new password returns through
                    // onActivityResult under request code 9000.
                    Intent intent = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                    LoginActivity.this.startActivityForResult(intent, 9000);

                } else {
                    CommonTools.showShortToast(getApplicationContext(), R.string.loginsuccess);
                    // The main screen starts before the IM login finishes. An IM error is only
                    // logged, and only an IM success updates the profile.
                    Intent intent1 = new Intent(LoginActivity.this, com.valritia.productions.gardenworld.maas.newinterface.activity.MainActivity.class);
                    startActivity(intent1);
                    TIMLoginConfig.login(new V2TIMCallback() {
                        @Override
                        public void onError(int code, String desc) {
                            Log.d(TAG, "onError: ");
                        }

                        @Override
                        public void onSuccess() {
                            TIMLoginConfig.updateProfile();
                        }
                    });
                    // Finishing here takes the login screen off the back stack behind the main
                    // screen.
                    LoginActivity.this.finish();
                }

            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // The same handler is passed to each retry, so every failure comes back here. num
                // goes 0→1→2→3 on three failures, and the fourth failure reaches the else branch,
                // for four requests in all.
                if (num < 3) {
                    num++;
                    RequestParams params = new RequestParams();
                    params.add("id", user_account);
                    try {
                        // On a retry an encoding error sends an empty password instead of
                        // throwing.
                        params.add("password", CryptoTools.encode(user_password));
                    } catch (Exception e) {
                        params.add("password", "");
                    }
                    // The school id is read again from BaseApplication, the value that
                    // btnLogin_Click stored.
                    params.add("ouid", BaseApplication.getOuId());
                    params.add("device_id", GlobalVariables.deviceId);
                    GenericResponseHandler handler = new GenericResponseHandler(
                            LoginActivity.this, this, false);
                    HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGIN,
                            params, handler);
                } else {
                    // After the last retry the loading dialog closes, the server message is shown,
                    // and both login flags and the session id are cleared.
                    LoginActivity.this.dismissLoadingDialog();
                    CommonTools.showLongToast(
                            getApplicationContext(), errorMessage);
                    LoginActivity.this.baseApplication
                            .setIsLogin(false);
                    GlobalVariables.setLogin(false);
                    GlobalVariables.setS_id("");
                }
            }
        };

        // The first request sends the same four fields the retries rebuild in onFailure.
        RequestParams params = new RequestParams();
        params.add("id", user_account);// 用户名
        params.add("password", CryptoTools.encode(user_password));// 密码
        params.add("ouid", BaseApplication.getOuId());// 幼儿园ID
        params.add("device_id", GlobalVariables.deviceId);// 设备ID
        GenericResponseHandler handler = new GenericResponseHandler(mainUI,loadHandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGIN, params, handler);
        Log.d("sun", "loginAuthentication:PssUrlConstants.SESSION_LOGIN "+PssUrlConstants.SESSION_LOGIN);
        // true only means the request was queued; the outcome arrives later through the handler.
        return true;
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键退出应用
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            AppManager.getInstance().killAllActivity();
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
