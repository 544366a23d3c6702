/*
 * Carries one homework record as ten String fields: ids and names for an emp and a gc, plus a
 * homework id, date, subject, mstype, image and content. Nothing is parsed or checked, so every
 * value, including the date and type, stays exactly as supplied and is null until set.
 */
package com.valritia.productions.gardenworld.maas.entity;

public class QueryHomeworkEntity {
    /**
     * The field names keep their underscores, and the accessors follow them, as in getEmp_id.
     * Property names seen through these getters and setters therefore keep the underscored form.
     */
    private String emp_id;
    private String gc_id;
    private String homework_mstype;
    private String homework_id;
    private String gc_name;
    /**
     * A String rather than a date type, so sorting records by it works only if the text format
     * sorts in date order.
     */
    private String homework_date;
    private String emp_name;
    private String homework_subject;
    /**
     * Holds whatever image text is supplied, with no format check, and is null until set.
     */
    private String homework_image;
    private String homework_content;

    public String getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }

    public String getGc_id() {
        return gc_id;
    }

    public void setGc_id(String gc_id) {
        this.gc_id = gc_id;
    }

    public String getHomework_mstype() {
        return homework_mstype;
    }

    public void setHomework_mstype(String homework_mstype) {
        this.homework_mstype = homework_mstype;
    }

    public String getHomework_id() {
        return homework_id;
    }

    public void setHomework_id(String homework_id) {
        this.homework_id = homework_id;
    }

    public String getGc_name() {
        return gc_name;
    }

    public void setGc_name(String gc_name) {
        this.gc_name = gc_name;
    }

    public String getHomework_date() {
        return homework_date;
    }

    public void setHomework_date(String homework_date) {
        this.homework_date = homework_date;
    }

    public String getEmp_name() {
        return emp_name;
    }

    public void setEmp_name(String emp_name) {
        this.emp_name = emp_name;
    }

    public String getHomework_subject() {
        return homework_subject;
    }

    public void setHomework_subject(String homework_subject) {
        this.homework_subject = homework_subject;
    }

    public String getHomework_image() {
        return homework_image;
    }

    public void setHomework_image(String homework_image) {
        this.homework_image = homework_image;
    }

    public String getHomework_content() {
        return homework_content;
    }

    public void setHomework_content(String homework_content) {
        this.homework_content = homework_content;
    }


}
