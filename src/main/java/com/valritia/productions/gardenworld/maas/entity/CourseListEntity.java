/*
 * One lesson as a mutable bean holding an id, a name, a video url, an image and the name of its
 * category. The category is kept only as cate_name text and no category id is held, so any
 * grouping by category has to compare these strings.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 一节课（教案）：名称、视频地址、图片和所属分类的名称
 */
public class CourseListEntity {
    private String id;
    private String name;
    private String url;
    private String img;
    private String cate_name;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCate_name() {
        return cate_name;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }
}
