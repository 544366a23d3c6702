/*
 * Holds one staff punch as a time string and photo reference, both returned as set.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 教职工一次打卡：打卡时间和照片
 */
public class TeacherDayattendanceInfo {
    /**
     * Not parsed here.
     */
    private String date;
    private String img;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
