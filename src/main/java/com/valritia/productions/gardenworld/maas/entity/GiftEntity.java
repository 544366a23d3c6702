/*
 * Carries one gift record as twelve String fields: senderId, receiverId and receivername, the
 * giftId, giftName, giftImg and giftContent, a sendtime, a record id, a tradeno, an amt and a
 * state. Every value, numeric or not, is a String. This class does no parsing and no range checks,
 * and an unset field is null.
 */
package com.valritia.productions.gardenworld.maas.entity;

public class GiftEntity {
    private String senderId;
    private String giftName;
    private String sendtime;
    private String giftId;
    private String id;
    private String giftImg;
    private String tradeno;
    private String giftContent;
    private String receiverId;
    /**
     * Kept as a String, so the amount is carried exactly as supplied; for example, "9.90" keeps
     * its trailing zero. Before any arithmetic the caller must parse it and handle a null or
     * non-numeric value.
     */
    private String amt;
    /**
     * A free String with no allowed set enforced here, so any comparison must match the exact
     * text.
     */
    private String state;
    private String receivername;

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGiftImg() {
        return giftImg;
    }

    public void setGiftImg(String giftImg) {
        this.giftImg = giftImg;
    }

    public String getTradeno() {
        return tradeno;
    }

    public void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }

    public String getGiftContent() {
        return giftContent;
    }

    public void setGiftContent(String giftContent) {
        this.giftContent = giftContent;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getReceivername() {
        return receivername;
    }

    public void setReceivername(String receivername) {
        this.receivername = receivername;
    }
}
