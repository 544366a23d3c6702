/*
 * One edited control as an immutable triple of control id, value and page id, set only by the
 * constructor. Because the page id is kept, edits can later be grouped page by page.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 档案编辑中改过的一个控件：控件 id、填写的值和所在页
 */
public class FileEditorMapEntity {
    private String id;
    private String value;
    private String pageid;

    public FileEditorMapEntity(String id, String value, String pageid) {
        this.id = id;
        this.value = value;
        this.pageid = pageid;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getPageid() {
        return pageid;
    }
}
