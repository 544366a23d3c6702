// Stand-in for the Tencent IM SDK (not served by any registry): the user config; the extensions that wrap it share its settings.
package com.tencent.imsdk;

import java.util.HashMap;
import java.util.Map;

public class TIMUserConfig {
    // One settings map for the whole chain: an extension built on a config shares that config's map.
    protected final Map<String, Object> settings;

    public TIMUserConfig() {
        settings = new HashMap<>();
    }

    protected TIMUserConfig(TIMUserConfig wrapped) {
        settings = wrapped.settings;
    }

    public TIMUserConfig setFriendshipSettings(TIMFriendshipSettings friendshipSettings) {
        settings.put("friendshipSettings", friendshipSettings);
        return this;
    }

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        settings.put("userStatusListener", listener);
        return this;
    }

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        settings.put("connectionListener", listener);
        return this;
    }

    public TIMUserConfig setGroupEventListener(TIMGroupEventListener listener) {
        settings.put("groupEventListener", listener);
        return this;
    }

    public TIMUserConfig setRefreshListener(TIMRefreshListener listener) {
        settings.put("refreshListener", listener);
        return this;
    }
}
