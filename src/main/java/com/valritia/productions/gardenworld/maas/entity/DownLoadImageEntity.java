/*
 * One cached image: its database id, its relative path and its raw bytes, in a mutable bean.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 本地缓存的一张下载图片：id 为空表示没有缓存，path 为图片的相对地址，resource 为图片数据
 */
public class DownLoadImageEntity {
    /**
     * A boxed Integer, so "no cached copy" can be null. Check for null before unboxing to avoid a
     * NullPointerException.
     */
    private Integer id;
    private String path;
    /**
     * The getter returns this same array, so a caller that changes it changes this entity's bytes.
     */
    private byte[] resource;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public byte[] getResource() {
        return resource;
    }

    public void setResource(byte[] resource) {
        this.resource = resource;
    }
}
