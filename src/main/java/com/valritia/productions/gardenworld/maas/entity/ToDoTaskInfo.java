/*
 * Holds one to-do entry for display: id, category, title, text, sender name, time and the id of
 * the item it points to.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 待办任务：funcId 为任务类别（1001 通知、1006 班级圈、1028 入园申请、1030 登记），
 * itemid 为所指的通知或班级圈 id，sendtime 为毫秒时间
 */
public class ToDoTaskInfo {
    private String id;
    /**
     * A category code held as a string; compare with equals, for example "1006".equals(funcId),
     * since == on strings checks identity.
     */
    private String funcId;
    private String title;
    private String content;
    private String sendername;
    /**
     * A boxed Long, so it can be null, and unboxing null into a long throws NullPointerException;
     * check it before formatting.
     */
    private Long sendtime;
    private String itemid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFuncId() {
        return funcId;
    }

    public void setFuncId(String funcId) {
        this.funcId = funcId;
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

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public Long getSendtime() {
        return sendtime;
    }

    public void setSendtime(Long sendtime) {
        this.sendtime = sendtime;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }
}
