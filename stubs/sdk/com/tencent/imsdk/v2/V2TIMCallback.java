// Stand-in for the Tencent IM SDK (not served by any registry): result of a V2 call that returns nothing.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
