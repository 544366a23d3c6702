// Stand-in for the Tencent IM SDK (not served by any registry): told when the user is forced offline or the signature expires.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
