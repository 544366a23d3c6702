/*
 * Application subclass that initializes crash reporting, the log collector and both generations of
 * the TIM instant-messaging SDK when the process starts, then serves as a process-wide key-value
 * store for user and session data. onCreate stores the instance and application context in static
 * fields, so getInstance and getContext return null until it has run. Per-user values live in the
 * instance map globalMap, while the token, session id, OU_ID value and nickname live in the static
 * globalStaticMap. String getters on both maps turn a missing key into an empty string, and
 * clearAll empties both maps at once.
 */
package com.valritia.productions.gardenworld.maas;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.valritia.productions.gardenworld.maas.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maas.log.LogCollector;
import com.valritia.productions.gardenworld.maas.log.upload.HttpParameters;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushListener;
import com.tencent.imsdk.TIMOfflinePushNotification;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.qalsdk.sdk.MsfSdkUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";
    private static final String UNIQUE_ID = "unique_id";
    private static final String CURGRADECLASS = "current_user_gradeclass";
    /**
     * instance and context are assigned in onCreate; before that both static getters return null.
     */
    private static BaseApplication instance;
    private static Context context;
    public static String downloadDir = "gw_maas/";
    public static String url = "";
    /**
     * Filled from the package versionCode in onCreate; it stays 0 if the package lookup fails.
     */
    public static int localVersion;
    public static int serverVersion;
    /**
     * Replaced by the package versionName in onCreate; it keeps "1.0.0" only if that lookup
     * throws.
     */
    private String versionName = "1.0.0";
    /**
     * Held in a plain static field outside the maps, so clearAll does not reset it.
     */
    private static String TencentSig;

    public static String getTencentSig() {
        return TencentSig;
    }

    public static void setTencentSig(String tencentSig) {
        TencentSig = tencentSig;
    }

    // 用来保存全局变量的map
    private static Map<String, Object> globalStaticMap = new ConcurrentHashMap<String, Object>();
    /**
     * setValue, getValue, setStringValue and getStringValue all synchronize on this object, so the
     * containsKey-then-get pairs in the getters run as one step against those writers.
     */
    private Object lockGlobalMap = new Object();
    /**
     * ConcurrentHashMap rejects null keys and values, so passing null to any setter backed by this
     * map throws NullPointerException.
     */
    private Map<String, Object> globalMap = new ConcurrentHashMap<String, Object>();
    private static final String GRADECLASS = "user_gradeclass_list";

    private static final String USER_ID = "user_id";
    private static final String IM_USER = "im_user";
    private static final String USER_NAME = "user_name";
    private static final String USER_NICKNAME = "user_nickname";
    private static final String USER_POST = "user_post";
    private static final String USER_HEADIMG = "user_headimg";
    private static final String nk_name = "nk_name";
    private static final String USER_SESSION = "user_session";
    private static final String C_ID = "c_id";
    private static final String OU_ID = "ou_id";
    private static final String NOTIFICATION = "notification";
    private static final String NOTIFCATEVOICE = "notificatevoice";
    private static final String NOTIFICATESHAKE = "notificateshake";
    private static final String APPNUM = "appnum";
    private static final String USER_LEAVEL = "user_leavel";
    private static final String ARRIVE_TIME = "arrive_time";
    private static final String LEAVE_TIME = "leave_time";
    private static final String ACCOUNT_ID = "account_id";

    /**
     * Kept as fields rather than map entries, so clearAll leaves the login and update flags
     * unchanged.
     */
    private Boolean isLogin = false;
    private Boolean isUpdate = false;
    private static String NesAddRecordVideo;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static String getNesAddRecordVideo() {
        return NesAddRecordVideo;
    }

    public static void setNesAddRecordVideo(String nesAddRecordVideo) {
        NesAddRecordVideo = nesAddRecordVideo;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        /**
         * 初始化 CrashReport，最后一个参数设置是否为开发调试模式。
         */
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // From here on, getInstance and getContext return non-null values.
        instance = BaseApplication.this;
        context = getApplicationContext();
        try {
            // Flags 0 request only basic package info; NameNotFoundException is the only checked
            // failure, and it leaves localVersion and versionName at their defaults.
            PackageInfo packageInfo = getApplicationContext()
                    .getPackageManager().getPackageInfo(getPackageName(), 0);
            localVersion = packageInfo.versionCode;
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,e.getMessage());
        }
        // The upload parameters, a relative base path and a key, must be built before
        // LogCollector.init receives them.
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.add("baseurl","log/maas/");
        httpParameters.add("key","maas_debug");
        LogCollector.init(this, httpParameters);
        // The offline push listener is registered only in the main process, so the app's other
        // processes never post IM notifications through it.
        if (MsfSdkUtils.isMainProcess(this)) {
            TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
                @Override
                public void handleNotification(TIMOfflinePushNotification notification) {
                    // Only messages whose group receive option is ReceiveAndNotify produce a
                    // system notification with the launcher icon; any other option posts nothing.
                    if (notification.getGroupReceiveMsgOpt() == TIMGroupReceiveMessageOpt.ReceiveAndNotify) {
                        //消息被设置为需要提醒
                        notification.doNotify(getApplicationContext(),
                                com.valritia.productions.gardenworld.maaslib.R.drawable.ic_launcher);
                    }
                }
            });
        }
        // 控制台分配的 SDKAPPID
        final int sdkAppId = 1400039660;
        // The same sdkAppId is passed to both the TIM and V2TIM initializations below.
        TIMSdkConfig config = new TIMSdkConfig(sdkAppId);
        // Any exception from init is caught here, so onCreate still goes on to apply the user
        // config and run the V2 init.
        try {
            TIMManager.getInstance().init(getApplicationContext(), config);
        } catch (Exception e) {
            e.getMessage();
        }
        // 设置用户配置
        TIMUserConfig userConfig = new TIMUserConfig();
        TIMUserConfigMsgExt ext = new TIMUserConfigMsgExt(userConfig)
                .enableStorage(true) // 是否开启消息存储
                .enableReadReceipt(true); // 是否开启消息已读回执
        // Applies message storage and read receipts after init has been attempted.
        TIMManager.getInstance().setUserConfig(ext);
        V2TIMSDKConfig config_2 = new V2TIMSDKConfig();
        config_2.setLogLevel(V2TIMSDKConfig.V2TIM_LOG_INFO);
        // The listener only writes debug log lines for connection state changes and takes no other
        // action.
        V2TIMManager.getInstance().initSDK(this, sdkAppId, config_2, new V2TIMSDKListener() {
            @Override
            public void onConnecting() {
                Log.d(TAG, "onConnecting: ");
            }

            @Override
            public void onConnectSuccess() {
                Log.d(TAG, "onConnectSuccess: ");
            }

            @Override
            public void onConnectFailed(int code, String error) {
                Log.d(TAG, "onConnectFailed: ");
            }
        });


    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes packed in secondary dex files can
        // be loaded by the time onCreate starts.
        MultiDex.install(this);
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Returns null when the key is absent. The null check on the map never fails, because the
     * field is initialized when it is declared.
     */
    private static Object getStaticValue(String key) {
        Object result = null;
        if (globalStaticMap != null) {
            if (globalStaticMap.containsKey(key)) {
                result = globalStaticMap.get(key);
            }
        }
        return result;
    }

    private static void setStaticValue(String key, Object value) {
        globalStaticMap.put(key, value);
    }

    /**
     * Converts the stored object with toString and returns "" for a missing key; getToken instead
     * returns null for a missing key.
     */
    private static String getStaticValueString(String key) {
        Object obj = getStaticValue(key);
        String result = "";
        if (obj != null) {
            result = obj.toString();
        }
        return result;
    }

    private static void setStaticValueString(String key, String value) {
        setStaticValue(key, value);
    }

    /********************** 用户id ********************************/
    public void setUserId(String userId) {
        setValue(USER_ID, userId);
    }

    /**
     * Returns "" when no id is stored, because getStringValue maps a missing key to an empty
     * string.
     */
    public String getUserId_2() {
        return getStringValue(USER_ID).toString();
    }

    /********************* IM 用户id **************************/
    public void setImUser(String imUser) {
        setValue(IM_USER, imUser);
    }

    public String getImUser() {
        return getStringValue(IM_USER).toString();
    }

    /**
     * 用户姓名
     */
    public void setUserName(String userName) {
        setValue(USER_NAME, userName);
    }

    public String getUserName() {
        return getStringValue(USER_NAME).toString();
    }

    /**
     * 用户昵称
     */
    public void setUserNickName(String userNickName) {
        setValue(USER_NICKNAME, userNickName);
    }

    public String getUserNickName() {
        return getStringValue(USER_NICKNAME).toString();
    }

    /**
     * 用户职位
     */
    public void setUserPost(String userPost) {
        setValue(USER_POST, userPost);
    }

    public String getUserPost() {
        return getStringValue(USER_POST).toString();
    }

    /**
     * 用户头像
     */
    public void setUserHeadImg(String userHeadImg) {
        setValue(USER_HEADIMG, userHeadImg);
    }

    public String getUserHeadImg() {
        return getStringValue(USER_HEADIMG).toString();
    }

    // 存取键为 "APPNUM"，与常量 APPNUM 的值不同
    public void setAppNum(String appNum) {
        setValue("APPNUM", appNum);
    }

    public String getAppNum() {
        return getStringValue("APPNUM").toString();
    }

    /**
     * 入园时间
     */
    public void setArriveTime(String arriveTime) {
        setValue(ARRIVE_TIME, arriveTime);
    }

    public String getArriveTime() {
        return getStringValue(ARRIVE_TIME).toString();
    }

    /**
     * 离园时间
     */
    public void setLeaveTime(String leaveTime) {
        setValue(LEAVE_TIME, leaveTime);
    }

    public String getLeaveTime() {
        return getStringValue(LEAVE_TIME).toString();
    }

    /**
     * 用户级别
     */
    public String getUserLeavel() {
        // Uses the String-typed helpers, which store and read the map exactly as setValue and
        // getStringValue do for String values.
        return getStringValue(USER_LEAVEL);
    }

    public void setUserLeavel(String userLeavel) {
        setStringValue(USER_LEAVEL, userLeavel);
    }

    /**
     * 账号id
     */
    public void setAccountId(String accountId) {
        setValue(ACCOUNT_ID, accountId);
    }

    public String getAccountId() {
        return getStringValue(ACCOUNT_ID).toString();
    }

    public void setUniqueId(String uniqueId) {
        setStringValue(UNIQUE_ID, uniqueId);
    }

    public String getUniqueId() {
        return getStringValue(UNIQUE_ID);
    }

    /**
     * 是否登录
     */
    public Boolean getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(Boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * 是否更新
     */
    public Boolean getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(Boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    /**************************************************/

    private void setValue(String key, Object value) {
        synchronized (lockGlobalMap) {
            globalMap.put(key, value);
        }
    }

    /**
     * Returns the raw stored object, or null for a missing key; callers cast the result
     * themselves.
     */
    public Object getValue(String key) {
        synchronized (lockGlobalMap) {
            if (globalMap.containsKey(key)) {
                return globalMap.get(key);
            }
            return null;
        }
    }

    private void setStringValue(String key, String value) {
        synchronized (lockGlobalMap) {
            globalMap.put(key, value);
        }
    }

    /**
     * A missing key yields "" instead of null, which is what lets the String getters above call
     * toString without a null check.
     */
    private String getStringValue(String key) {
        synchronized (lockGlobalMap) {
            if (globalMap.containsKey(key)) {
                return globalMap.get(key).toString();
            }
            return "";
        }
    }

    public void setGradeClassList(List<GradeClassItem> gradeClasss) {
        setValue(GRADECLASS, gradeClasss);
    }

    /**
     * Returns null until setGradeClassList has been called; the unchecked cast relies on
     * GRADECLASS being written only by setGradeClassList.
     */
    public List<GradeClassItem> getGradeClassList() {
        List<GradeClassItem> rst = (List<GradeClassItem>) getValue(GRADECLASS);
        return rst;
    }

    public void setGradeClass(GradeClassItem gradeClass) {
        setValue(CURGRADECLASS, gradeClass);
    }

    /**
     * Never returns null: when no class is selected it builds a fresh GradeClassItem from three
     * empty strings.
     */
    public GradeClassItem getGradeClass() {
        GradeClassItem rst;

        if ((rst = (GradeClassItem) getValue(CURGRADECLASS)) != null)
            return (GradeClassItem) getValue(CURGRADECLASS);
        else
            return new GradeClassItem("", "", "");
    }

    /**
     * Returns null rather than "" when nothing is stored under C_ID, so callers must check for
     * null.
     */
    public static String getToken() {
        Object obj = getStaticValue(C_ID);
        if (obj == null) {
            return null;
        }
        return obj.toString();
    }

    public static final void setToken(String token) {
        setStaticValue(C_ID, token);
    }

    public static void setNkName(String nk) {
        setStaticValueString(nk_name, nk);
    }

    /**
     * Returns "" whenever StringUtils.isEmpty reports the stored nickname as empty, and the stored
     * value otherwise.
     */
    public static String getNkName() {
        if (!StringUtils.isEmpty(getStaticValueString(nk_name).toString())) {
            return getStaticValueString(nk_name).toString();
        }
        return "";
    }
    public static void setSessionId(String sessionId) {
        setStaticValueString(USER_SESSION, sessionId);

    }

    public static String getSessionId() {
        return getStaticValueString(USER_SESSION);
    }

    public static void setOuId(String ouid) {
        setStaticValueString(OU_ID, ouid);
    }

    public static String getOuId() {
        return getStaticValueString(OU_ID);
    }
    /************  推送设置    ***************/
    //推送通知
    public void setNotification(String notification) {
        setStringValue(NOTIFICATION, notification);
    }

    public String getNotification() {
        return getStringValue(NOTIFICATION);
    }

    //声音
    public void setNotifcatevoice(String notificatevoice) {
        setStringValue(NOTIFCATEVOICE, notificatevoice);
    }

    public String getNotifcatevoice() {
        return getStringValue(NOTIFCATEVOICE);
    }

    //震动
    public void setNotificateshake(String notificateshake) {
        setStringValue(NOTIFICATESHAKE, notificateshake);
    }

    public String getNotificateshake() {
        return getStringValue(NOTIFICATESHAKE);
    }

    /**
     * Afterwards every map-backed getter returns "", null or an empty GradeClassItem; isLogin,
     * isUpdate and the static string fields keep their values.
     */
    public void clearAll() {
        globalMap.clear();
        globalStaticMap.clear();
    }

    public static Context getContext() {
        return context;
    }
}
