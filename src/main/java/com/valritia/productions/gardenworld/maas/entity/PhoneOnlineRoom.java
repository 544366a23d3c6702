/*
 * Describes one live room by id, name, class name and image, and is the parent of the live-detail
 * room type, which inherits these fields unchanged.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 直播间：一个班级一间，显示班级名称和图片
 */
public class PhoneOnlineRoom {
    private String id;
    private String name;
    /**
     * The class name shown for the room, held apart from the room's own name field.
     */
    private String gcName;
    private String img;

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

    public String getGcName() {
        return gcName;
    }

    public void setGcName(String gcName) {
        this.gcName = gcName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
