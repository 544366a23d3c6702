/*
 * Holds two String values. Their JSON keys come from the fastjson @JSONField names, not from the
 * Java field names, so renaming yue or youhuiquan leaves the JSON unchanged, while editing an
 * annotation name changes it.
 */
package com.valritia.productions.gardenworld.maas.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class QianbaoEntitiy {
    @JSONField(name = "余额")
    String yue;
    @JSONField(name = "优惠券")
    String youhuiquan;


    public String getYue() {
        return yue;
    }

    public void setYue(String yue) {
        this.yue = yue;
    }

    public String getYouhuiquan() {
        return youhuiquan;
    }

    public void setYouhuiquan(String youhuiquan) {
        this.youhuiquan = youhuiquan;
    }
}
