/*
 * One archive page with an id, a name and a page order, all as mutable Strings.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 档案的一页：名称和页序
 */
public class FileEditorLeftTwoEntity {
    private String id;
    private String name;
    /**
     * Text, so sorting on it directly puts "10" before "2". Parse it to an int to get numeric
     * order.
     */
    private String orderno;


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

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }
}
