/*
 * Holds one child offered when picking who borrows a book: id, name, avatar and gc_name. It is a
 * mutable bean with a getter and setter for each field. The fields and accessors keep snake_case
 * names such as child_id, and no value is checked.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 选择借阅孩子时的孩子信息
 */
public class ChildDetailInfo {
    private String child_id;
    private String child_name;
    private String child_img;
    private String gc_name;

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getChild_img() {
        return child_img;
    }

    public void setChild_img(String child_img) {
        this.child_img = child_img;
    }

    public String getGc_name() {
        return gc_name;
    }

    public void setGc_name(String gc_name) {
        this.gc_name = gc_name;
    }
}
