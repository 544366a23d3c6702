/*
 * One disinfection item as a Serializable bean holding an id, a name and a flag. No
 * serialVersionUID is declared, so the JVM computes one from the class.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * 消毒项：PhysicalDisinfectionItem 的一行；flag 只在消毒项维护界面使用，"1" 为原有项，"2" 为新加项
 */
public class DisinfectionRecordLocalEntity implements Serializable {
    private String id;
    private String name;
    /**
     * Compared as text. It stays null whenever the maintenance screen has not set it.
     */
    private String flag;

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

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
