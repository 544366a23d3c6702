/*
 * Holds two resource server base addresses, one for images and one for user videos, as plain
 * settable strings with no validation.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 资源服务器地址（RDSERVER）：图片服务器 img、视频服务器 uservideo
 */
public class UrlInfo {
    private String img;
    private String uservideo;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUservideo() {
        return uservideo;
    }

    public void setUservideo(String uservideo) {
        this.uservideo = uservideo;
    }
}
