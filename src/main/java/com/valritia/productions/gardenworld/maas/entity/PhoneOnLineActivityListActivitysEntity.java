/*
 * Describes one live session by id, title, note and int status, and is the parent of the
 * live-detail activity type, which adds no fields.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 直播间里的一场直播：标题、简介和状态（0 关闭，1 开启）
 */
public class PhoneOnLineActivityListActivitysEntity {
    private String id;
    private String name;
    private String note;
    /**
     * An int that starts at 0, the closed value, until setStatus runs.
     */
    private int status;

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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
