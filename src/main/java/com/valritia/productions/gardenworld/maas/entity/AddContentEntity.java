/*
 * Holds a text content value together with an int pson, read and written only through plain
 * getters and setters.
 */
package com.valritia.productions.gardenworld.maas.entity;

public class AddContentEntity {
    private String content;
    private int pson;

    public int getPson() {
        return pson;
    }

    public void setPson(int pson) {
        this.pson = pson;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
