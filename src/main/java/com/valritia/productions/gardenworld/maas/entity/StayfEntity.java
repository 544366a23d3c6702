/*
 * Holds one child awaiting pick-up with the parent's name, phone number and image, all strings set
 * and read through plain accessors.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 待接的孩子和家长电话
 */
public class StayfEntity {
    private String childid;
    private String childname;
    private String name;
    /**
     * Kept exactly as given, with no format check, so anything that dials or shows it must handle
     * null or malformed text.
     */
    private String telephone;
    private String img;

    public String getChildid() {
        return childid;
    }

    public void setChildid(String childid) {
        this.childid = childid;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
