/*
 * One disinfection record as a mutable bean holding an id, the disinfected item names and an
 * address.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 消毒记录：PhysicalDisinfection 的一行，item_name 为逗号连接的已消毒项名称，address 为班级名称
 */
public class DisinfectionRecordEntity {
    private String id;
    /**
     * A single comma-joined string, so "a,b" stands for two items. Split it on commas to recover
     * each name.
     */
    private String item_name;
    private String address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
