/*
 * A two-field result bean. id is a primitive int, so an unset result reads as 0 and msg reads as
 * null.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 服务器的通用结果：编号 id 与提示 msg
 */
public class CommonEntity {
    private int id;
    private String msg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
