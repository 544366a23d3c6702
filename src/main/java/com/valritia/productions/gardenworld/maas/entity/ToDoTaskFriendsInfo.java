/*
 * Holds a withdrawn class-circle post for the to-do list, with its id, text and list of resources,
 * and is Serializable.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 待办中被撤回的班级圈：id、内容和资源
 */
public class ToDoTaskFriendsInfo implements Serializable {
    private String exchange_id;
    private String exchange_content;
    /**
     * Serializing this object also serializes this list, so the list and each element must be
     * serializable, or writeObject throws NotSerializableException.
     */
    private List<ToDoTaskFriendsOtherInfo> circle_resource;

    public String getExchange_id() {
        return exchange_id;
    }

    public void setExchange_id(String exchange_id) {
        this.exchange_id = exchange_id;
    }

    public String getExchange_content() {
        return exchange_content;
    }

    public void setExchange_content(String exchange_content) {
        this.exchange_content = exchange_content;
    }

    public List<ToDoTaskFriendsOtherInfo> getCircle_resource() {
        return circle_resource;
    }

    public void setCircle_resource(List<ToDoTaskFriendsOtherInfo> circle_resource) {
        this.circle_resource = circle_resource;
    }
}
