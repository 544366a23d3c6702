/*
 * Item in the parenting-news list: id, title, image, type, web address, update time and read
 * count, all stored as strings.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 育儿资讯（YUERLIEBIAO）：id、标题、图片、类型（weburl 为网页）、网址、更新时间（毫秒）、阅读数
 */
public class YuRrListIInfo {
    private String id;
    private String title;
    private String img;
    /**
     * A type of weburl marks an item that opens as a web page at the address in the weburl field.
     */
    private String type;
    private String weburl;
    /**
     * Update time in milliseconds, held as a string, so callers must parse it before formatting.
     */
    private String updateTime;
    /**
     * The read count is also a string and is not parsed here.
     */
    private String readnum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getReadnum() {
        return readnum;
    }

    public void setReadnum(String readnum) {
        this.readnum = readnum;
    }
}
