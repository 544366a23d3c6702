/*
 * One class for a class picker. The id, name and duty are fixed by the constructor and have no
 * setters, so selected is the only field that can change.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 班级：班级 id、班级名称、老师在班里的职务，selected 为选班时是否选中
 */
public class GradeClassItem {
    private String gcId;
    private String gcName;
    private String duty;
    /**
     * Starts false, so each new item is unselected until setSelected(true) is called.
     */
    private boolean selected;

    public GradeClassItem(String gcId, String gcName, String duty) {
        this.gcId = gcId;
        this.gcName = gcName;
        this.duty = duty;
    }

    public String getGcId() {
        return gcId;
    }

    public String getGcName() {
        return gcName;
    }

    public String getDuty() {
        return duty;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
