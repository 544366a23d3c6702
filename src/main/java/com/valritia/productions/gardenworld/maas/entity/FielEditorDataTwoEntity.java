/*
 * An immutable pair of control id and value, set only in the constructor. A null passed in stays
 * null.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 档案编辑中已填写的一个控件值：控件 id 和值（图片控件为本地图片路径）
 */
public class FielEditorDataTwoEntity {
    private String id;
    private String value;

    public FielEditorDataTwoEntity(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
