/*
 * Holds one child in the daily attendance list by id and name.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 日出勤列表中的一个孩子（OWNER 为孩子 id）
 */
public class TeacherDailyEntity {
    /**
     * Stored as text and returned unchanged; compare ids with equals.
     */
    private String OWNER;
    private String child_name;

    public String getOWNER() {
        return OWNER;
    }

    public void setOWNER(String OWNER) {
        this.OWNER = OWNER;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }
}
