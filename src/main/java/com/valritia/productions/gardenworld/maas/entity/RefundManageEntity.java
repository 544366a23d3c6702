/*
 * Carries one refund record: ids and names for a gc and a child, a per_name, a billid and
 * billdate, a state, a creator and a float amt. Every value except amt is a String taken as given.
 */
package com.valritia.productions.gardenworld.maas.entity;

public class RefundManageEntity {

    private String gc_id;
    private String per_name;
    private String billid;
    private String child_id;
    private String billdate;

    /**
     * Declared above the creator field, which is legal because Java resolves fields regardless of
     * their order in the source, so this accessor works like the others.
     */
    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    private String state;
    private String creator;
    private String child_name;
    private String gc_name;
    /**
     * A float amount with about seven significant digits. For example, 1234567.89 is stored as
     * 1234567.875, so round sums of amounts before display or comparison.
     */
    private float amt;

    public String getGc_id() {
        return gc_id;
    }

    public void setGc_id(String gc_id) {
        this.gc_id = gc_id;
    }

    public String getGc_name() {
        return gc_name;
    }

    public void setGc_name(String gc_name) {
        this.gc_name = gc_name;
    }

    public String getPer_name() {
        return per_name;
    }

    public void setPer_name(String per_name) {
        this.per_name = per_name;
    }

    public String getBillid() {
        return billid;
    }

    public void setBillid(String billid) {
        this.billid = billid;
    }

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getBilldate() {
        return billdate;
    }

    public void setBilldate(String billdate) {
        this.billdate = billdate;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public float getAmt() {
        return amt;
    }

    public void setAmt(float amt) {
        this.amt = amt;
    }
}
