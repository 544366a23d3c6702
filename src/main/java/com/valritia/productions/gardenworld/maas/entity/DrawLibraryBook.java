/*
 * One picture book in a child's borrow or request list, held as a Serializable bean. Every field
 * is a String, status and counts included, so callers compare or parse them as text.
 * DrawLibraryChildInfo keeps a list of these for each child.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * 一个孩子借阅或申请的一本绘本：书名、封面、借阅时间、状态（1 申请、2 借阅中）、馆藏和借出数量
 */
public class DrawLibraryBook implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable after compatible edits.
     */
    private static final long serialVersionUID = 1L;
    private String titleid;
    private String titlename;
    private String titleimg;
    private String borrowid;
    private String borrowtime;
    /**
     * State is text, so compare it with "1" or "2" as strings. DrawLibraryDetailOtherInfo keeps
     * the same status as an int.
     */
    private String state;
    private String level;
    /**
     * The holding and lent-out counts are text. For example, "5" and "3", after Integer.parseInt
     * on each, leave 5 - 3 = 2 copies not lent out.
     */
    private String booknum;
    private String borrownum;

    public String getTitleid() {
        return titleid;
    }

    public void setTitleid(String titleid) {
        this.titleid = titleid;
    }

    public String getTitlename() {
        return titlename;
    }

    public void setTitlename(String titlename) {
        this.titlename = titlename;
    }

    public String getTitleimg() {
        return titleimg;
    }

    public void setTitleimg(String titleimg) {
        this.titleimg = titleimg;
    }

    public String getBorrowid() {
        return borrowid;
    }

    public void setBorrowid(String borrowid) {
        this.borrowid = borrowid;
    }

    public String getBorrowtime() {
        return borrowtime;
    }

    public void setBorrowtime(String borrowtime) {
        this.borrowtime = borrowtime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getBooknum() {
        return booknum;
    }

    public void setBooknum(String booknum) {
        this.booknum = booknum;
    }

    public String getBorrownum() {
        return borrownum;
    }

    public void setBorrownum(String borrownum) {
        this.borrownum = borrownum;
    }
}
