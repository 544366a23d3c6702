/*
 * Carries one parent for the private-message list. It is filled field by field through setters.
 * accId has a setter but no getter, so it can be written but not read back here. Every field is a
 * String, the unread count included.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 私信的家长：账号、姓名、昵称、头像、性别、appnum、孩子姓名和未读条数
 */
public class ChatParent {
    private String accId;
    private String name;
    private String nickname;
    private String img;
    private String sex;
    private String appnum;
    private String childName;
    /**
     * The unread count is text, so callers must parse it before any arithmetic. This class does
     * not check for null or non-numeric values.
     */
    private String count;

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAppnum() {
        return appnum;
    }

    public void setAppnum(String appnum) {
        this.appnum = appnum;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
