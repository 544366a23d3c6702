/*
 * Groups the filled-in controls of one archive page. Both values are set once in the constructor,
 * and there are no setters.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.List;

/**
 * 档案编辑中一页已填写的控件值
 */
public class FielEditorDataOneEntity {
    private String pageid;
    /**
     * Held by reference, so later edits to the caller's list show through getList.
     */
    private List<FielEditorDataTwoEntity> list;

    public FielEditorDataOneEntity(String pageid, List<FielEditorDataTwoEntity> list) {
        this.pageid = pageid;
        this.list = list;
    }

    public List<FielEditorDataTwoEntity> getList() {
        return list;
    }
}
