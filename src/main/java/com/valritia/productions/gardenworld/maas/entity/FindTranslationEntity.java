/*
 * One bean type shared by courses and course categories, holding an id, a name and an image.
 * Nothing in it marks which of the two kinds an instance is.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 课程或课程分类：id、名称和图片
 */
public class FindTranslationEntity {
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
