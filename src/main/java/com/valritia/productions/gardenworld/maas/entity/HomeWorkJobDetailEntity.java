/*
 * Describes one homework reply as its text plus a list of attached resources, each resource held
 * in the nested ResBean with its kind, address and optional thumbnail.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.List;

/**
 * 一份作业回复：文字内容和附带的资源（图片、音频 mp3 或视频 video）
 */
public class HomeWorkJobDetailEntity {
    private String content;
    /**
     * The setter keeps the caller's list reference rather than a copy, so later edits to that list
     * show through getRes; it is null before any set.
     */
    private List<ResBean> res;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ResBean> getRes() {
        return res;
    }

    public void setRes(List<ResBean> res) {
        this.res = res;
    }

    /**
     * 资源：type 为 mp3、video 或图片，url 为相对地址，thumbnail 为视频的缩略图
     */
    public static class ResBean {
        /**
         * Compare with equals; nothing here restricts the value, so code that branches on it must
         * also handle null or an unexpected kind.
         */
        private String type;
        private String url;
        private String thumbnail;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }
}
