// Stand-in for the Tencent IM SDK (not served by any registry): a group tips message element.
package com.tencent.imsdk;

public class TIMGroupTipsElem {
    private int tipsType;

    public int getTipsType() {
        return tipsType;
    }
}
