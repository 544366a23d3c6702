// Stand-in for the Tencent IM SDK (not served by any registry): the V2 SDK config; keeps the log level.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    public static final int V2TIM_LOG_INFO = 4;

    private int logLevel;

    public void setLogLevel(int level) {
        this.logLevel = level;
    }
}
