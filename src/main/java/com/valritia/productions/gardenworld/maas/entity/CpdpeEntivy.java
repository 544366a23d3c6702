/*
 * Holds the five values of an enrollment form, all as Strings, through plain getters and setters.
 * It implements Serializable but declares no serialVersionUID, so the JVM computes one from the
 * class shape, and that value changes when fields change.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * 入园登记：孩子姓名、性别（1 男）、出生日期（毫秒时间戳）、家长称呼和手机号
 */
public class CpdpeEntivy implements Serializable {
    private String childName;
    /**
     * Stored as text. Outside the "1" for male named in the class comment, this class does not
     * restrict the values.
     */
    private String childSex;
    /**
     * A millisecond timestamp kept as a String. For example, "1000" is one second after the epoch.
     * Parse it with Long.parseLong before building a Date.
     */
    private String childBirth;
    private String nickname;
    private String mobile;

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getChildSex() {
        return childSex;
    }

    public void setChildSex(String childSex) {
        this.childSex = childSex;
    }

    public String getChildBirth() {
        return childBirth;
    }

    public void setChildBirth(String childBirth) {
        this.childBirth = childBirth;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
