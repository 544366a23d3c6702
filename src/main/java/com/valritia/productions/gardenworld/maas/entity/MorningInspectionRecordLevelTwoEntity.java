/*
 * Describes one morning-check item with id, label, sort number and edit flag, and implements
 * Serializable so the whole object can go through Java serialization.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * 晨检项：doc_morningcheck_symptom 的一行；flag 只在晨检项维护界面使用，"1" 为原有项，"2" 为新加项
 */
public class MorningInspectionRecordLevelTwoEntity implements Serializable {
    private String id;
    private String symptom;
    /**
     * An int that stays 0 until setOrderno is called.
     */
    private int orderno;
    /**
     * Compare with equals; "1" and "2" are the values the class comment names, and null means not
     * set.
     */
    private String flag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public void setOrderno(int orderno) {
        this.orderno = orderno;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
