/*
 * Holds id, img and funcId as Strings, each with a plain getter and setter.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 首页公告（Notice）：id、弹窗图片地址 img、点击后打开的功能编号 funcId
 */
public class AnnounCementInfo {
    private String id;
    private String img;
    private String funcId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getFuncId() {
        return funcId;
    }

    public void setFuncId(String funcId) {
        this.funcId = funcId;
    }
}
