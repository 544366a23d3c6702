// Stand-in for the Tencent IM SDK (not served by any registry): told of the connection state after initSDK.
package com.tencent.imsdk.v2;

public interface V2TIMSDKListener {
    void onConnecting();

    void onConnectSuccess();

    void onConnectFailed(int code, String error);
}
