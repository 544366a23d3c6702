// Stand-in for the Tencent IM SDK (not served by any registry): told of group tips events.
package com.tencent.imsdk;

public interface TIMGroupEventListener {
    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
