/*
 * Serializable pair describing one attachment of a withdrawn notice: a type string and a file
 * path, set and read through plain accessors.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * 被撤回通知的一个资源文件：type 为 img 或 mp3，file 为文件路径
 */
public class ToDoTaskMessageOtherInfo implements Serializable {
    private String type;
    private String file;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
