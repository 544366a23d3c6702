// Stand-in for the Tencent IM SDK (not served by any registry): the profile the user sets for himself.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {
    private String faceUrl;
    private String nickname;
    private int allowType;

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAllowType(int allowType) {
        this.allowType = allowType;
    }
}
