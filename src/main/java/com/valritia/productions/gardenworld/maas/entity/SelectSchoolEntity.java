/*
 * Pairs a kindergarten's display name with its ouid; both are strings that stay null until their
 * setters run.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 选择园所的一项：园所名称 name、园所 ouid
 */
public class SelectSchoolEntity {
    private String name;
    private String ouid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOuid() {
        return ouid;
    }

    public void setOuid(String ouid) {
        this.ouid = ouid;
    }
}
