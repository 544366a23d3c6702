/*
 * Serializable holder for one fee item row. Its property names match the keys written when a
 * fee_feeitem row is created, so PayFeeAmtActivity can have fastjson map the retrieved list
 * straight into it. Copies of it are also put into the Bundle sent to PayFeeOnActivity, which
 * needs Serializable.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import java.io.Serializable;

public class PayFeeAatEntity implements Serializable {

    private float price;
    private String name;
    private String unit;
    private String feeitem_formulatype;
    private String feeitem_id;
    private String feeitem_note;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getFeeitem_id() {
        return feeitem_id;
    }

    public void setFeeitem_id(String feeitem_id) {
        this.feeitem_id = feeitem_id;
    }

    public String getFeeitem_formulatype() {
        return feeitem_formulatype;
    }

    public void setFeeitem_formulatype(String feeitem_formulatype) {
        this.feeitem_formulatype = feeitem_formulatype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getFeeitem_note() {
        return feeitem_note;
    }

    public void setFeeitem_note(String feeitem_note) {
        this.feeitem_note = feeitem_note;
    }
}
