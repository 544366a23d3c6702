/*
 * Describes one lesson in a day's timetable by id, name and period number, and is Serializable.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * 课程表中一天里的一节课：orderno 为从 0 开始的节次
 */
public class OtherCourseEntity implements Serializable {
    /**
     * Pins the serialized form's version, so a saved copy still reads back after compatible edits
     * to the class.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    /**
     * Zero-based, so the third lesson of the day has 2.
     */
    private int orderno;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderno() {
        return orderno;
    }

    public void setOrderno(int orderno) {
        this.orderno = orderno;
    }
}
