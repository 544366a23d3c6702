/*
 * A serializable record of one child: id, name, avatar and today's leave flag, read and written
 * through plain getters and setters.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * 一个孩子和他今天是否请假（leave: "1" 已请假, "0" 未请假）
 */
public class ChildInfo implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable after compatible edits to the class.
     */
    private static final long serialVersionUID = 1L;
    private String child_id;
    private String child_name;
    private String child_img;
    /**
     * Held as text, so compare with "1" or "0" as strings. A null means the flag was never set.
     */
    private String leave;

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

    public String getLeave() {
        return leave;
    }

    public void setLeave(String leave) {
        this.leave = leave;
    }
}
