// Stand-in for the Tencent IM SDK (not served by any registry): a request to add one friend.
package com.tencent.imsdk.ext.sns;

public class TIMAddFriendRequest {
    final String identifier;
    String addrSource;
    String addWording;
    String remark;

    public TIMAddFriendRequest(String identifier) {
        this.identifier = identifier;
    }

    public void setAddrSource(String addrSource) {
        this.addrSource = addrSource;
    }

    public void setAddWording(String addWording) {
        this.addWording = addWording;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
