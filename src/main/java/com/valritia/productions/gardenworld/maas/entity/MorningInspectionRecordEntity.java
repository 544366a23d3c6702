/*
 * Holds one child's morning-check result as id, name and symptom text.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 晨检记录：班里一个幼儿某天的晨检，symptom 为空格分隔的症状，未检或无症状时为空
 */
public class MorningInspectionRecordEntity {
    private String id;
    private String name;
    /**
     * Check for null or empty before splitting on spaces; "fever cough" yields two entries.
     */
    private String symptom;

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

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }
}
