/*
 * Describes one wallet coupon for display: picture, kind, value, use condition, texts and validity
 * window, all strings except the int kind.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 钱包优惠券：type 0 为优惠金额，其他为折扣
 */
public class QianbaoyouhuiquanEntity {

    private String img;
    /**
     * Defaults to 0, the amount-off kind in the class comment, so a coupon whose type was never
     * set shows as amount-off.
     */
    private int type;
    /**
     * One field serves both kinds, so read type first: the same text is an amount when type is 0
     * and a discount otherwise.
     */
    private String couponValue;
    private String condition;
    private String description;
    /**
     * Held as text, separate from the start and end of validity.
     */
    private String receiveTime;
    private String conditionDesc;
    private String usedFor;
    /**
     * The start and end of validity are kept as text; checking whether a coupon is valid now means
     * parsing them in the caller.
     */
    private String beginTime;
    private String endTime;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(String couponValue) {
        this.couponValue = couponValue;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getConditionDesc() {
        return conditionDesc;
    }

    public void setConditionDesc(String conditionDesc) {
        this.conditionDesc = conditionDesc;
    }

    public String getUsedFor() {
        return usedFor;
    }

    public void setUsedFor(String usedFor) {
        this.usedFor = usedFor;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
