/*
 * One document in a category: a name, a note and the document address. All three are Strings with
 * plain getters and setters, and no value is checked.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 一个分类下的文档：名称、简介和文档地址
 */
public class FileManagerListEntity {
    private String name;
    private String note;
    private String resouce_url;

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

    public String getResouce_url() {
        return resouce_url;
    }

    public void setResouce_url(String resouce_url) {
        this.resouce_url = resouce_url;
    }
}
