/*
 * Process-wide, lazily created holder for a map from group names to lists of TIMUserProfile.
 * getInstance locks on the class and clear locks on the instance.
 */
package com.valritia.productions.gardenworld.maas.ui.tencentui;

import com.tencent.imsdk.TIMUserProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前 IM 用户的好友缓存（分组 -> 好友资料），登录和退出时清空
 */
public class FriendshipInfo {

    private static FriendshipInfo instance;
    private final Map<String, List<TIMUserProfile>> friends = new HashMap<String, List<TIMUserProfile>>();

    private FriendshipInfo() {
    }

    public static synchronized FriendshipInfo getInstance() {
        if (instance == null) {
            instance = new FriendshipInfo();
        }
        return instance;
    }

    /**
     * Empties every group and its profiles, leaving the map ready for the next user.
     */
    public synchronized void clear() {
        friends.clear();
    }
}
