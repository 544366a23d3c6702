/*
 * Wraps a video play response: a VideoOtherEntity with the play details, alongside an error code
 * and message, each stored and returned unchanged through plain accessors.
 */
package com.valritia.productions.gardenworld.maas.entity;

public class VideoEntity {
    private VideoOtherEntity playInfo;
    private String errorCode;
    private String errorMsg;
    public String getErrorCode() {
        return errorCode;
    }
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
    public VideoOtherEntity getPlayInfo() {
        return playInfo;
    }
    public void setPlayInfo(VideoOtherEntity playInfo) {
        this.playInfo = playInfo;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

}
