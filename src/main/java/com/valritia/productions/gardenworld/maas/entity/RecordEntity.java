/*
 * Holds one pick-up record for display: child name, date text, photo and confirmation state, all
 * strings set through plain setters.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 一条接送记录：孩子、日期、接送人照片和家长确认状态（status "0" 未确认）
 */
public class RecordEntity {
    private String child_name;
    private String pickupdate;
    private String img;
    /**
     * Test with equals; "0".equals(status) is false for a null status, so an unset record does not
     * read as unconfirmed.
     */
    private String status;

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getPickupdate() {
        return pickupdate;
    }

    public void setPickupdate(String pickupdate) {
        this.pickupdate = pickupdate;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
