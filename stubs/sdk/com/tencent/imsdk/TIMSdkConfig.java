// Stand-in for the Tencent IM SDK (not served by any registry): the SDK config; keeps the SDK app id.
package com.tencent.imsdk;

public class TIMSdkConfig {
    final int sdkAppId;

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }
}
