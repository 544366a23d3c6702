/*
 * Data holder for one lesson: id, date, gc_id, emp_id, name, img, note, orderno and tag, each a
 * String with its own getter and setter and no logic between them.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 课程表中的一节课（保存班级一天的课程时提交）
 */
public class AddContentTwoEntity {
    private String id;
    private String date;
    private String gc_id;
    private String emp_id;
    private String name;
    private String img;
    private String note;
    /**
     * Kept as a String, so if it is compared as text, "10" sorts before "9".
     */
    private String orderno;
    private String tag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getGc_id() {
        return gc_id;
    }

    public void setGc_id(String gc_id) {
        this.gc_id = gc_id;
    }

    public String getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
