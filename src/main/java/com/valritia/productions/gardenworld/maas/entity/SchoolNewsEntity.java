/*
 * Holds one school news item with id, title, creation date, read count, body, state and image,
 * every field a plain string with matching accessors.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 校园新闻标题（NewsTitle）
 */
public class SchoolNewsEntity {
    private String id;
    private String name;
    /**
     * Date kept as text, not parsed here.
     */
    private String crdate;
    /**
     * Count kept as text; parse it before adding or comparing, since "9" sorts after "10" as
     * strings.
     */
    private String rednum;
    private String content;
    /**
     * State text whose values are given meaning only by the code that reads it.
     */
    private String state;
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

    public String getCrdate() {
        return crdate;
    }

    public void setCrdate(String crdate) {
        this.crdate = crdate;
    }

    public String getRednum() {
        return rednum;
    }

    public void setRednum(String rednum) {
        this.rednum = rednum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
