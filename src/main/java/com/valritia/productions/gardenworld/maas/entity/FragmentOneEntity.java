/*
 * A one-field bean holding a single attachment path through a plain getter and setter.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 通知附带的一个资源文件：file 为文件路径
 */
public class FragmentOneEntity {
    private String file;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
