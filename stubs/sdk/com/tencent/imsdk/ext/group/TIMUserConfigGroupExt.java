// Stand-in for the Tencent IM SDK (not served by any registry): group extension of the user config (shares the wrapped config's settings).
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMUserConfig;

public class TIMUserConfigGroupExt extends TIMUserConfig {
    public TIMUserConfigGroupExt(TIMUserConfig config) {
        super(config);
    }

    public TIMUserConfigGroupExt enableGroupStorage(boolean enable) {
        settings.put("groupStorage", enable);
        return this;
    }

    public TIMUserConfigGroupExt setGroupAssistantListener(TIMGroupAssistantListener listener) {
        settings.put("groupAssistantListener", listener);
        return this;
    }
}
