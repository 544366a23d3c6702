/*
 * A mutable id-and-name pair for one archive category, with no validation on either field.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 档案分类（document_cate）
 */
public class FileManageMentEntity {
    private String id;
    private String name;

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
}
