/*
 * A plain id-and-name pair for one evaluation item, with a getter and setter for each field and no
 * checks.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 一个评价项目：id 和名称
 */
public class DailyEvaluationEditCompileEntity {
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
