/*
 * Carries one contact's display name, avatar image and appnum as strings; each getter returns what
 * its setter last stored, or null before any set.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 家园联系人（老师）：名字、头像、聊天用的 appnum
 */
public class HomeSchoolLinkManInfo {
    private String name;
    private String img;
    private String appnum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getAppnum() {
        return appnum;
    }

    public void setAppnum(String appnum) {
        this.appnum = appnum;
    }
}
