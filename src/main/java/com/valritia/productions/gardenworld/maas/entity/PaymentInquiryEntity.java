/*
 * Carries one child's payment figures: childid, childname, gcname and two float amounts, fundamt
 * and payamt. Each is set and read on its own, and no relation between the two amounts is
 * enforced.
 */
package com.valritia.productions.gardenworld.maas.entity;

public class PaymentInquiryEntity {
    private String childid;
    private String childname;
    /**
     * Both amounts are float and keep roughly seven significant digits. For example, 123456.78 is
     * stored as 123456.78125, so round before display or comparison.
     */
    private float fundamt;
    private float payamt;
    private String gcname;

    public float getPayamt() {
        return payamt;
    }

    public void setPayamt(float payamt) {
        this.payamt = payamt;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public float getFundamt() {
        return fundamt;
    }

    public void setFundamt(float fundamt) {
        this.fundamt = fundamt;
    }

    public String getGcname() {
        return gcname;
    }

    public void setGcname(String gcname) {
        this.gcname = gcname;
    }

    public String getChildid() {
        return childid;
    }

    public void setChildid(String childid) {
        this.childid = childid;
    }

}
