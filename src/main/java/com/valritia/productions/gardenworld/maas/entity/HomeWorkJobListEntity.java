/*
 * Records one child's submission state for a homework item: name, avatar, time and reply flag, all
 * strings set and read through plain accessors.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 一个幼儿对作业的回复情况：isreply 为 "0" 时未交，id 为回复的 id
 */
public class HomeWorkJobListEntity {
    private String id;
    private String childname;
    private String headimg;
    private String time;
    /**
     * Test with equals rather than ==; a null value makes "0".equals(isreply) false, so an unset
     * row does not read as not submitted.
     */
    private String isreply;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIsreply() {
        return isreply;
    }

    public void setIsreply(String isreply) {
        this.isreply = isreply;
    }
}
