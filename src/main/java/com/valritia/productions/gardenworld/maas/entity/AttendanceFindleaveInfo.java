/*
 * Holds one leave entry: leave_name, leavedate, bgdate, enddate, daynum and cause, each with a
 * plain getter and setter.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 一条孩子请假记录（请假查询）
 */
public class AttendanceFindleaveInfo {
    private String leave_name;
    private String leavedate;
    private String bgdate;
    private String enddate;
    /**
     * The only numeric field; as a primitive int it reads 0 when never set, never null.
     */
    private int daynum;
    private String cause;

    public String getLeave_name() {
        return leave_name;
    }

    public void setLeave_name(String leave_name) {
        this.leave_name = leave_name;
    }

    public String getLeavedate() {
        return leavedate;
    }

    public void setLeavedate(String leavedate) {
        this.leavedate = leavedate;
    }

    public String getBgdate() {
        return bgdate;
    }

    public void setBgdate(String bgdate) {
        this.bgdate = bgdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public int getDaynum() {
        return daynum;
    }

    public void setDaynum(int daynum) {
        this.daynum = daynum;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }
}
