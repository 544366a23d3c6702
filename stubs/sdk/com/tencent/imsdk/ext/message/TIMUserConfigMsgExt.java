// Stand-in for the Tencent IM SDK (not served by any registry): message extension of the user config (shares the wrapped config's settings).
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMUserConfig;

public class TIMUserConfigMsgExt extends TIMUserConfig {
    public TIMUserConfigMsgExt(TIMUserConfig config) {
        super(config);
    }

    public TIMUserConfigMsgExt enableStorage(boolean enable) {
        settings.put("messageStorage", enable);
        return this;
    }

    public TIMUserConfigMsgExt enableReadReceipt(boolean enable) {
        settings.put("readReceipt", enable);
        return this;
    }
}
