/*
 * Holds a check-in time and an image name as Strings, each with a plain getter and setter.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 考勤机打卡记录：早上入园
 */
public class ArriveInfo {
    private String checkinTime;
    private String imageName;

    public String getCheckinTime() {
        return checkinTime;
    }

    public void setCheckinTime(String checkinTime) {
        this.checkinTime = checkinTime;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
