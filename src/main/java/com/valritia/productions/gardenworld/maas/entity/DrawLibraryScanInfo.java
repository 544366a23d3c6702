/*
 * One picture book returned from a barcode lookup: id, name, cover image, publisher and code, as a
 * plain mutable bean. Unlike the other picture-book classes, it does not implement Serializable.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 扫描条形码得到的绘本
 */
public class DrawLibraryScanInfo {
    private String id;
    private String name;
    private String img;
    private String publishers;
    /**
     * Kept as a String, so any leading zeros survive, which they would not in a numeric type.
     */
    private String code;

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPublishers() {
        return publishers;
    }

    public void setPublishers(String publishers) {
        this.publishers = publishers;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
