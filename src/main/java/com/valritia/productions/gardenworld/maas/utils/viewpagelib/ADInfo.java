/*
 * Data for one carousel slide: a remote image address, a drawable resource id and a caption.
 * CycleViewPager hands it to its click listener.
 */
package com.valritia.productions.gardenworld.maas.utils.viewpagelib;

/**
 * 轮播图的一张：网络图片地址 url、本地图片资源 urli、说明 content
 */
public class ADInfo {
    private String url;
    private int urli;
    private String content;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUrli() {
        return urli;
    }

    public void setUrli(int urli) {
        this.urli = urli;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
