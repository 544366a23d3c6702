/*
 * One parent in a class group list, as a mutable bean of four Strings: name, child name, avatar
 * and appnum, each with a plain getter and setter.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 班级家长：名字、孩子名字、头像、聊天用的 appnum
 */
public class GroupParentInfo {
    private String name;
    private String childname;
    private String img;
    /**
     * Only stored and returned. Nothing here checks its format or whether it is null.
     */
    private String appnum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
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
