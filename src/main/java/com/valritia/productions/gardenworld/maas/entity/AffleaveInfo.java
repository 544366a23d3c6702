/*
 * Carries one record of ten fields: card id and type, machine id, childname, imageName,
 * checkinTime and recordTime, the onwer string, and two int codes, attype and isDone. Each field
 * is private and is reached through its getter and setter. Both times stay as raw strings, so any
 * parsing or ordering is left to the caller. toString prints every field, so a whole record can be
 * read in one log line.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * Implements Serializable, and every field is a String or an int, so an instance can be written
 * through Java serialization as it stands; adding a field of a non-serializable type would make
 * writing throw NotSerializableException.
 */
public class AffleaveInfo implements Serializable {
    private int attype;
    private String cardId;
    private int cardType;
    private String checkinTime;
    private String childname;
    private String imageName;
    /**
     * An int rather than a boolean, so any value is accepted, and it stays 0 until setIsDone is
     * called.
     */
    private int isDone;
    private String machineId;
    private String onwer;
    private String recordTime;

    public int getAttype() {
        return attype;
    }
    public void setAttype(int attype) {
        this.attype = attype;
    }
    public String getCardId() {
        return cardId;
    }
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
    public int getCardType() {
        return cardType;
    }
    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
    public String getCheckinTime() {
        return checkinTime;
    }
    public void setCheckinTime(String checkinTime) {
        this.checkinTime = checkinTime;
    }
    public String getChildname() {
        return childname;
    }
    public void setChildname(String childname) {
        this.childname = childname;
    }
    public String getImageName() {
        return imageName;
    }
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
    public int getIsDone() {
        return isDone;
    }
    public void setIsDone(int isDone) {
        this.isDone = isDone;
    }
    public String getMachineId() {
        return machineId;
    }
    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }
    public String getOnwer() {
        return onwer;
    }
    public void setOnwer(String onwer) {
        this.onwer = onwer;
    }
    public String getRecordTime() {
        return recordTime;
    }
    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }
    /**
     * Builds one bracketed line of name=value pairs covering all ten fields in declaration order;
     * a null String field prints as the text null instead of throwing.
     */
    @Override
    public String toString() {
        return "TeacherDailDetailInfo [attype=" + attype + ", cardId=" + cardId
                + ", cardType=" + cardType + ", checkinTime=" + checkinTime
                + ", childname=" + childname + ", imageName=" + imageName
                + ", isDone=" + isDone + ", machineId=" + machineId
                + ", onwer=" + onwer + ", recordTime=" + recordTime + "]";
    }
}
