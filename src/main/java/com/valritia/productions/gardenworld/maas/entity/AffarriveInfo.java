/*
 * Holds a check-in time, child name and image name as Strings, each with a plain getter and
 * setter.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 考勤机打卡记录：下午入园
 */
public class AffarriveInfo {
    private String checkinTime;
    private String childname;
    private String imageName;

    public String getCheckinTime() {
        return checkinTime;
    }

    public void setCheckinTime(String checkinTime) {
        this.checkinTime = checkinTime;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
