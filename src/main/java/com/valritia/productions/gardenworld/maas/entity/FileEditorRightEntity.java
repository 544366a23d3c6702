/*
 * Describes one named entry through id, name, ctrltype, value, ctrl and an int orderno, all kept
 * as mutable bean properties. Only orderno is numeric, and this class never checks the strings.
 */
package com.valritia.productions.gardenworld.maas.entity;

public class FileEditorRightEntity {

    private String id;
    private String name;
    private String ctrltype;
    private String value;
    /**
     * Stays 0 until it is set, so an entry with no order given can't be told apart from one given
     * 0.
     */
    private int orderno;
    private String ctrl;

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

    public String getCtrltype() {
        return ctrltype;
    }

    public void setCtrltype(String ctrltype) {
        this.ctrltype = ctrltype;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getOrderno() {
        return orderno;
    }

    public void setOrderno(int orderno) {
        this.orderno = orderno;
    }

    public String getCtrl() {
        return ctrl;
    }

    public void setCtrl(String ctrl) {
        this.ctrl = ctrl;
    }
}
