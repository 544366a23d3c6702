/*
 * A Serializable wrapper around one image file path, used as an element of
 * DrawLibraryDetailOtherInfo's resource list.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * 绘本的一张图片
 */
public class DrawLibraryDetailOtherPalInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String file;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
