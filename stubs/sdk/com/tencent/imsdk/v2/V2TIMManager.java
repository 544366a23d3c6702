// Stand-in for the Tencent IM SDK (not served by any registry): initSDK keeps its app id, config and listener and reports a connection; login shares TIMManager's login; setSelfInfo keeps the profile. Callbacks come later on the main looper.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

public class V2TIMManager {
    private static final int ERR_NOT_LOGGED_IN = 3;
    private static final V2TIMManager INSTANCE = new V2TIMManager();

    private Context context;
    private int sdkAppId;
    private V2TIMSDKConfig config;
    private V2TIMSDKListener listener;
    private V2TIMUserFullInfo selfInfo;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public boolean initSDK(Context context, int sdkAppId, V2TIMSDKConfig config, final V2TIMSDKListener listener) {
        this.context = context.getApplicationContext();
        this.sdkAppId = sdkAppId;
        this.config = config;
        this.listener = listener;
        post(() -> {
            listener.onConnecting();
            listener.onConnectSuccess();
        });
        return true;
    }

    /** The same login as TIMManager.login: one logged-in user for the whole SDK. */
    public void login(String userID, String userSig, final V2TIMCallback callback) {
        TIMManager.getInstance().login(userID, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        });
    }

    public void setSelfInfo(V2TIMUserFullInfo info, final V2TIMCallback callback) {
        if (TIMManager.getInstance().getLoginUser() == null) {
            post(() -> callback.onError(ERR_NOT_LOGGED_IN, "not logged in"));
        } else {
            selfInfo = info;
            post(callback::onSuccess);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
