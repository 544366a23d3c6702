/*
 * Groups one day of the weekly timetable: the date text, weekday label and that day's list of
 * lessons.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.List;

/**
 * 一周课程表中的一天：日期（yyyy-MM-dd）、星期和当天的课程
 */
public class OtherCourseArrangementEntity {
    /**
     * With the fixed-width yyyy-MM-dd form, comparing the strings gives the same order as
     * comparing the dates.
     */
    private String today;
    private String week;
    private List<OtherCourseEntity> dates;

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public List<OtherCourseEntity> getDates() {
        return dates;
    }

    public void setDates(List<OtherCourseEntity> dates) {
        this.dates = dates;
    }
}
