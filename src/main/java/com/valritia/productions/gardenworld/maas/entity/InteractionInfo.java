/*
 * Data for one ranking row; the rank is text while the points are an int, so only the points
 * compare numerically.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 积分排行榜的一行：名次、头像、名字和总积分
 */
public class InteractionInfo {

    /**
     * Because it is a String, sorting by it compares characters, so "10" comes before "2"; order
     * rows by totalintergral or by the parsed number.
     */
    private String no;
    private String accimg;
    private String accname;
    private int totalintergral;

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getAccimg() {
        return accimg;
    }

    public void setAccimg(String accimg) {
        this.accimg = accimg;
    }

    public String getAccname() {
        return accname;
    }

    public void setAccname(String accname) {
        this.accname = accname;
    }

    public int getTotalintergral() {
        return totalintergral;
    }

    public void setTotalintergral(int totalintergral) {
        this.totalintergral = totalintergral;
    }
}
