// Stand-in for the Tencent IM SDK (not served by any registry): the outcome of adding one friend (status: see TIMFriendshipManagerExt).
package com.tencent.imsdk.ext.sns;

public class TIMFriendResult {
    private final String identifier;
    private final int status;

    TIMFriendResult(String identifier, int status) {
        this.identifier = identifier;
        this.status = status;
    }

    public String getIdentifer() {
        return identifier;
    }

    public int getStatus() {
        return status;
    }
}
