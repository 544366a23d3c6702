/*
 * Holds one child's row in the growth-archive list as five strings, filled through setters and
 * read back unchanged through the matching getters.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 成长档案列表中的一个幼儿：isScheme 为 "1" 时已有档案，url 为档案预览页
 */
public class GrowthArchiveListEntity {
    private String id;
    private String name;
    private String mainid;
    private String url;
    /**
     * A string, not a boolean, so test it with "1".equals(isScheme); that form also gives false
     * while the value is still null.
     */
    private String isScheme;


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

    public String getMainid() {
        return mainid;
    }

    public void setMainid(String mainid) {
        this.mainid = mainid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIsScheme() {
        return isScheme;
    }

    public void setIsScheme(String isScheme) {
        this.isScheme = isScheme;
    }
}
