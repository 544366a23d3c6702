/*
 * Groups one child with that child's books in one status: id, name and avatar, plus a list of
 * DrawLibraryBook. The list is stored and returned as given, so the caller and this object share
 * it.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 图库中一个孩子和他某一状态下的绘本
 */
public class DrawLibraryChildInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String memberid;
    private String childname;
    private String childimg;
    /**
     * Null until setBook is called, so check for null before looping over it.
     */
    private List<DrawLibraryBook> book;

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public String getChildimg() {
        return childimg;
    }

    public void setChildimg(String childimg) {
        this.childimg = childimg;
    }

    public List<DrawLibraryBook> getBook() {
        return book;
    }

    public void setBook(List<DrawLibraryBook> book) {
        this.book = book;
    }
}
