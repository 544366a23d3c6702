// Stand-in for the Tencent IM SDK (not served by any registry): opens the local storage of a user (kept in memory). The callback comes later on the main looper.
package com.tencent.imsdk.ext.message;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.imsdk.TIMCallBack;

public class TIMManagerExt {
    private static final int ERR_INVALID_ARGUMENT = 2;
    private static final TIMManagerExt INSTANCE = new TIMManagerExt();

    private String storageUser;

    public static TIMManagerExt getInstance() {
        return INSTANCE;
    }

    public void initStorage(String identifier, final TIMCallBack callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(identifier)) {
            main.post(() -> callBack.onError(ERR_INVALID_ARGUMENT, "identifier is empty"));
        } else {
            storageUser = identifier;
            main.post(callBack::onSuccess);
        }
    }
}
