/*
 * Full detail of one borrowing record: the book, the child who borrowed it, the status, the borrow
 * time, a note and a list of images. Unlike DrawLibraryBook, state and level are ints here, so an
 * unset value reads as 0 rather than null. Each image is a DrawLibraryDetailOtherPalInfo holding a
 * single file path.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一条绘本借阅记录：绘本、借阅的孩子、状态（1 申请、2 借阅中）、简介和图片
 */
public class DrawLibraryDetailOtherInfo implements Serializable {
    /**
     * The serialization version is fixed at 1, so compatible edits keep older serialized instances
     * readable.
     */
    private static final long serialVersionUID = 1L;
    private String borrowid;
    private String titleid;
    private String name;
    private String img;
    /**
     * memberid and membername identify the borrowing child. DrawLibraryChildInfo uses the same key
     * name, memberid.
     */
    private String memberid;
    private String membername;
    /**
     * A primitive int, so a record whose state was never set reports 0, which is neither of the
     * two listed statuses.
     */
    private int state;
    private int level;
    /**
     * Kept as a String. No date parsing or formatting happens in this class.
     */
    private String borrowtime;
    private String note;
    /**
     * The images keep their list order. The list is held by reference, not copied, so changes the
     * caller makes to it show here.
     */
    private List<DrawLibraryDetailOtherPalInfo> resource;

    public String getBorrowid() {
        return borrowid;
    }

    public void setBorrowid(String borrowid) {
        this.borrowid = borrowid;
    }

    public String getTitleid() {
        return titleid;
    }

    public void setTitleid(String titleid) {
        this.titleid = titleid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getMembername() {
        return membername;
    }

    public void setMembername(String membername) {
        this.membername = membername;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getBorrowtime() {
        return borrowtime;
    }

    public void setBorrowtime(String borrowtime) {
        this.borrowtime = borrowtime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public List<DrawLibraryDetailOtherPalInfo> getResource() {
        return resource;
    }

    public void setResource(List<DrawLibraryDetailOtherPalInfo> resource) {
        this.resource = resource;
    }
}
