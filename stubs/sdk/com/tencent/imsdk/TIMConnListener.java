// Stand-in for the Tencent IM SDK (not served by any registry): told of the connection state; TIMManager calls onConnected after a login.
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
