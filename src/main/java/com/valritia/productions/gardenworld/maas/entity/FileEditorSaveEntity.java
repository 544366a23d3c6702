/*
 * Bundles a value with three ids, pageid, mainid and ctrlid. It is built in one step through its
 * constructor and can be changed afterwards through the setters.
 */
package com.valritia.productions.gardenworld.maas.entity;

public class FileEditorSaveEntity {

    private String value;
    private String pageid;
    private String mainid;
    private String ctrlid;

    /**
     * This is the only constructor, so the class has no no-argument form. All four parameters are
     * String, so passing the ids in the wrong order still compiles and silently attaches the value
     * to the wrong ids.
     */
    public FileEditorSaveEntity(String value, String pageid, String mainid, String ctrlid) {
        this.value = value;
        this.pageid = pageid;
        this.mainid = mainid;
        this.ctrlid = ctrlid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPageid() {
        return pageid;
    }

    public void setPageid(String pageid) {
        this.pageid = pageid;
    }

    public String getMainid() {
        return mainid;
    }

    public void setMainid(String mainid) {
        this.mainid = mainid;
    }

    public String getCtrlid() {
        return ctrlid;
    }

    public void setCtrlid(String ctrlid) {
        this.ctrlid = ctrlid;
    }
}
