// Stand-in for the Tencent IM SDK (not served by any registry): profiles kept in memory; the self profile is the logged-in user's. Callbacks come later on the main looper.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMFriendshipManager {
    private static final int ERR_NOT_LOGGED_IN = 3;
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private final Map<String, TIMUserProfile> profiles = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public static class ModifyUserProfileParam {
        private TIMFriendAllowType allowType;

        public void setAllowType(TIMFriendAllowType allowType) {
            this.allowType = allowType;
        }
    }

    public void modifyProfile(ModifyUserProfileParam param, final TIMCallBack callBack) {
        String self = TIMManager.getInstance().getLoginUser();
        if (self == null) {
            post(() -> callBack.onError(ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        // Only the allow type is kept in this stub, and nothing is sent to a server.
        if (param.allowType != null) {
            profile(self).allowType = param.allowType;
        }
        post(callBack::onSuccess);
    }

    public void getUsersProfile(List<String> identifiers, final TIMValueCallBack<List<TIMUserProfile>> callBack) {
        if (TIMManager.getInstance().getLoginUser() == null) {
            post(() -> callBack.onError(ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        final List<TIMUserProfile> result = new ArrayList<>();
        for (String identifier : identifiers) {
            result.add(profile(identifier));
        }
        post(() -> callBack.onSuccess(result));
    }

    public void getSelfProfile(final TIMValueCallBack<TIMUserProfile> callBack) {
        String self = TIMManager.getInstance().getLoginUser();
        if (self == null) {
            post(() -> callBack.onError(ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        final TIMUserProfile profile = profile(self);
        post(() -> callBack.onSuccess(profile));
    }

    /**
     * Any identifier gets a profile on first request, with only the identifier set, kept in
     * memory; the SDK fetches profiles from its server instead.
     */
    private synchronized TIMUserProfile profile(String identifier) {
        TIMUserProfile profile = profiles.get(identifier);
        if (profile == null) {
            profile = new TIMUserProfile(identifier);
            profiles.put(identifier, profile);
        }
        return profile;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
