/*
 * Both values come only through the constructor and there are no setters, so an answer stays as
 * built.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 提交问卷时的一个回答：题目编号和选中的选项文字
 */
public class QuEntity {

    private String themeid;
    private String name;

    public QuEntity(String themeid, String name) {
        this.themeid = themeid;
        this.name = name;
    }

    public String getThemeid() {
        return themeid;
    }

    public String getName() {
        return name;
    }
}
