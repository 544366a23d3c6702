/*
 * Holds one private chat message as a mutable bean: the ids and avatars of the two sides, when it
 * was sent, its text and a tag for who sent it. The id, empId and parentId fields have setters but
 * no getters, so these three values can be written but not read back through this class.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.Date;

/**
 * 私信：一条消息。tag 为 0 是自己发的，其他是对方发的
 */
public class ChatHomeEntity {
    private String id;
    /**
     * Primitive int, so a message whose tag was never set reads as 0, which the class comment
     * treats as the viewer's own message.
     */
    private int tag;
    private String empId;
    private String parentId;
    private Date time;
    private String content;
    private String empHead;
    private String parentHead;

    public void setId(String id) {
        this.id = id;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEmpHead() {
        return empHead;
    }

    public void setEmpHead(String empHead) {
        this.empHead = empHead;
    }

    public String getParentHead() {
        return parentHead;
    }

    public void setParentHead(String parentHead) {
        this.parentHead = parentHead;
    }
}
