/*
 * One class photo album as a mutable bean holding an id, a name and a cover image. Each field has
 * a getter and a setter, and none is validated.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 班级相册：名称和封面图片
 */
public class ClassAlbumCateEntity {
    private String id;
    private String name;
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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
