// Stand-in for the Tencent IM SDK (not served by any registry): told when the local data has been refreshed; TIMManager calls it after a login.
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
