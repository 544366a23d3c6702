/*
 * One class-circle comment or reply as a Serializable bean. exchangeid links it to its post, and
 * for replies parentid points at the comment being answered, so a thread can be rebuilt by
 * matching ids. Sender and receiver are each stored as an id plus a display name. index is the
 * only field with a starting value.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 班级圈的一条评论（点赞以外）：发送者、接收者、内容；type "1" 评论说说，"2" 回复评论（parentid 为被回复的评论）
 */
public class FriendCircleCommentEntity implements Serializable {
    private String id;
    /**
     * Holds the post's id, the same value FriendCircleEntity keeps in exchangeId.
     */
    private String exchangeid;
    /**
     * The comment text is kept in this field, named context rather than content.
     */
    private String context;
    private String sender;
    private String sendername;
    /**
     * A primitive int, so it reads as 0 until set. This class does not define its values.
     */
    private int sendertype;
    private String receiver;
    private String receivername;
    private Date sendtime;
    /**
     * Text, so compare it with "1" or "2" as strings, not numbers.
     */
    private String type;
    /**
     * Only meaningful when type is "2". For type "1", nothing in this class requires it to be set.
     */
    private String parentid;
    /**
     * A boxed Integer that starts at 0, so getIndex returns null only after setIndex(null).
     */
    private Integer index = 0;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExchangeid() {
        return exchangeid;
    }

    public void setExchangeid(String exchangeid) {
        this.exchangeid = exchangeid;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public int getSendertype() {
        return sendertype;
    }

    public void setSendertype(int sendertype) {
        this.sendertype = sendertype;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceivername() {
        return receivername;
    }

    public void setReceivername(String receivername) {
        this.receivername = receivername;
    }

    public Date getSendtime() {
        return sendtime;
    }

    public void setSendtime(Date sendtime) {
        this.sendtime = sendtime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }
}
