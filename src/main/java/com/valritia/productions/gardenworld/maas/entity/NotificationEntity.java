/*
 * Holds one received notice: text, sender and receiver details, read state, send time and attached
 * file paths, all set field by field through setters. Most fields are strings stored as given; the
 * send time is a primitive long and the attachments an ArrayList of path strings.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.ArrayList;

/**
 * 收到的一条通知：id 为收件明细 id，mainId 为通知 id，sendSign 为 0 未读、1 待发送、2 已读，
 * notificationDate 为发送时间（毫秒），res 为附带文件路径
 */
public class NotificationEntity {
    private String id;
    private String title;
    private String content;
    private String childId;
    private String receiver;
    private String sender;
    private String receivername;
    private String imType;
    private String mainId;
    /**
     * A string, so check the state with equals, for example "2".equals(getSendSign()); a null
     * value matches none of the three states.
     */
    private String sendSign;
    /**
     * Primitive long starting at 0, so an unset time reads as the epoch instant rather than as
     * null.
     */
    private long notificationDate;
    /**
     * The setter keeps the caller's list reference and the getter returns it unchanged; it is null
     * until set, so check before iterating.
     */
    private ArrayList<String> res;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceivername() {
        return receivername;
    }

    public void setReceivername(String receivername) {
        this.receivername = receivername;
    }

    public String getImType() {
        return imType;
    }

    public void setImType(String imType) {
        this.imType = imType;
    }

    public String getMainId() {
        return mainId;
    }

    public void setMainId(String mainId) {
        this.mainId = mainId;
    }

    public String getSendSign() {
        return sendSign;
    }

    public void setSendSign(String sendSign) {
        this.sendSign = sendSign;
    }

    public long getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(long notificationDate) {
        this.notificationDate = notificationDate;
    }

    public ArrayList<String> getRes() {
        return res;
    }

    public void setRes(ArrayList<String> res) {
        this.res = res;
    }
}
