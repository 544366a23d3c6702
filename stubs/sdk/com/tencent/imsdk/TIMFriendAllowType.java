// Stand-in for the Tencent IM SDK (not served by any registry): who may add the user as a friend.
package com.tencent.imsdk;

public enum TIMFriendAllowType {
    TIM_FRIEND_ALLOW_ANY
}
