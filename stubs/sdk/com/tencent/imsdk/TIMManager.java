// Stand-in for the Tencent IM SDK (not served by any registry): init, user config, login/logout and listeners, all kept in memory. Callbacks come later on the main looper.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final int ERR_NOT_INITIALIZED = 1;
    private static final int ERR_INVALID_ARGUMENT = 2;
    private static final int ERR_NOT_LOGGED_IN = 3;
    private static final TIMManager INSTANCE = new TIMManager();

    private Context context;
    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig;
    /**
     * This listener and the message listeners below are only stored in this stub: nothing here
     * calls them, so no message or offline push ever arrives, unlike the SDK, which delivers them.
     */
    private TIMOfflinePushListener offlinePushListener;
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private String loginUser;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, TIMSdkConfig config) {
        this.context = context.getApplicationContext();
        this.sdkConfig = config;
    }

    public void setUserConfig(TIMUserConfig config) {
        this.userConfig = config;
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        this.offlinePushListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public String getLoginUser() {
        return loginUser;
    }

    /** Keeps the user at once; onSuccess, then the config's connection and refresh listeners, run later on the main looper. */
    public void login(String identifier, String userSig, final TIMCallBack callBack) {
        // Login succeeds here for any non-empty userSig without reaching a server, unlike the SDK,
        // which checks the signature remotely.
        if (sdkConfig == null) {
            post(() -> callBack.onError(ERR_NOT_INITIALIZED, "sdk not initialized"));
        } else if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
            post(() -> callBack.onError(ERR_INVALID_ARGUMENT, "identifier or userSig is empty"));
        } else {
            loginUser = identifier;
            post(() -> {
                callBack.onSuccess();
                Object connection = userConfig == null ? null : userConfig.settings.get("connectionListener");
                Object refresh = userConfig == null ? null : userConfig.settings.get("refreshListener");
                if (connection != null) {
                    ((TIMConnListener) connection).onConnected();
                }
                if (refresh != null) {
                    ((TIMRefreshListener) refresh).onRefresh();
                }
            });
        }
    }

    public void logout(final TIMCallBack callBack) {
        if (loginUser == null) {
            post(() -> callBack.onError(ERR_NOT_LOGGED_IN, "not logged in"));
        } else {
            loginUser = null;
            post(callBack::onSuccess);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
