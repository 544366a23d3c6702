// Stand-in for the Tencent IM SDK (not served by any registry): each logged-in user's friends, kept in memory. Callbacks come later on the main looper.
package com.tencent.imsdk.ext.sns;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMFriendshipManagerExt {
    private static final int ERR_NOT_LOGGED_IN = 3;
    // Result statuses: added, already a friend, is the user himself.
    private static final int STATUS_ADDED = 0;
    private static final int STATUS_ALREADY_FRIEND = 1;
    private static final int STATUS_SELF = 2;
    private static final TIMFriendshipManagerExt INSTANCE = new TIMFriendshipManagerExt();

    // user -> (friend -> remark)
    private final Map<String, Map<String, String>> friends = new HashMap<>();

    public static TIMFriendshipManagerExt getInstance() {
        return INSTANCE;
    }

    public synchronized void addFriend(List<TIMAddFriendRequest> requests, final TIMValueCallBack<List<TIMFriendResult>> callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        String self = TIMManager.getInstance().getLoginUser();
        if (self == null) {
            main.post(() -> callBack.onError(ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        Map<String, String> mine = friends.get(self);
        if (mine == null) {
            mine = new HashMap<>();
            friends.put(self, mine);
        }
        final List<TIMFriendResult> results = new ArrayList<>();
        for (TIMAddFriendRequest request : requests) {
            int status;
            if (self.equals(request.identifier)) {
                status = STATUS_SELF;
            } else if (mine.containsKey(request.identifier)) {
                status = STATUS_ALREADY_FRIEND;
            } else {
                // The friend is added at once and only to this user's list, whatever the other
                // user's allow type, unlike the SDK, which sends the request through its server.
                mine.put(request.identifier, request.remark);
                status = STATUS_ADDED;
            }
            results.add(new TIMFriendResult(request.identifier, status));
        }
        main.post(() -> callBack.onSuccess(results));
    }
}
