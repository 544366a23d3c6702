// Stand-in for the Tencent IM SDK (not served by any registry): friendship extension of the user config (shares the wrapped config's settings).
package com.tencent.imsdk.ext.sns;

import com.tencent.imsdk.TIMUserConfig;

public class TIMUserConfigSnsExt extends TIMUserConfig {
    public TIMUserConfigSnsExt(TIMUserConfig config) {
        super(config);
    }

    public TIMUserConfigSnsExt enableFriendshipStorage(boolean enable) {
        settings.put("friendshipStorage", enable);
        return this;
    }

    public TIMUserConfigSnsExt setFriendshipProxyListener(TIMFriendshipProxyListener listener) {
        settings.put("friendshipProxyListener", listener);
        return this;
    }
}
