package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 待办中被撤回的通知：标题、内容和资源文件
 */
public class ToDoTaskMessageInfo implements Serializable {
    private String title;
    private String content;
    /**
     * Attachments in the order given; this stays null until setResource is called.
     */
    private List<ToDoTaskMessageOtherInfo> resource;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ToDoTaskMessageOtherInfo> getResource() {
        return resource;
    }

    public void setResource(List<ToDoTaskMessageOtherInfo> resource) {
        this.resource = resource;
    }
}
