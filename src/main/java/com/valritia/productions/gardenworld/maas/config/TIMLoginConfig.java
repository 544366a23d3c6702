/*
 * Logs the current user into the IM SDK through V2TIMManager, using the app number and signature
 * held by BaseApplication. login passes its outcome to the caller's callback. updateProfile pushes
 * the nickname, the avatar URL and an allow type of 0 to the logged-in user's profile and ignores
 * its outcome.
 */
package com.valritia.productions.gardenworld.maas.config;

import android.app.Application;
import android.text.TextUtils;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import java.util.HashMap;

public class TIMLoginConfig extends Application {
    private String TAG = "111111111111111";

    public static void login(V2TIMCallback callback) {
        V2TIMManager.getInstance().login(BaseApplication.getInstance().getAppNum(), BaseApplication.getTencentSig(), callback);
    }


    public static void updateProfile() {
        HashMap<String, Object> modifyValueMap = new HashMap<>();
        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
        // With an empty or null head image, no face URL is set on the info object. Otherwise a
        // path such as a/b.jpg becomes DOWNLOAD_IMG followed by a/b.jpg.
        if (TextUtils.isEmpty(BaseApplication.getInstance().getUserHeadImg())) {

        } else {
            v2TIMUserFullInfo.setFaceUrl(PssUrlConstants.DOWNLOAD_IMG + BaseApplication.getInstance().getUserHeadImg());  // 设置头像的 URL 字符串
        }

        v2TIMUserFullInfo.setNickname(BaseApplication.getInstance().getUserNickName());  // 设置昵称
        v2TIMUserFullInfo.setAllowType(0);  // 允许任何人添加好友
        // Both callbacks are empty, so neither success nor failure reaches the caller.
        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onError(int code, String desc) {
            }
        });
    }
}
