/*
 * Holds one child's roll-call entry for the day, pairing the child's id and name with the present
 * flag and the attendance record id.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 点名：一个孩子当天是否已点到（childState "1" 已到），attId 为点名记录
 */
public class InputAttendanceEntity {
    private String childId;
    private String childName;
    /**
     * Only the text "1" counts as present; "1".equals(childState) stays false for null or any
     * other value.
     */
    private String childState;
    private String attId;

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getChildState() {
        return childState;
    }

    public void setChildState(String childState) {
        this.childState = childState;
    }

    public String getAttId() {
        return attId;
    }

    public void setAttId(String attId) {
        this.attId = attId;
    }
}
