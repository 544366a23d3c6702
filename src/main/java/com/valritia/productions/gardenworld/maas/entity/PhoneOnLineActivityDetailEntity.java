/*
 * Combines two int counts, concerned and connum, with one PhoneOnLineActivityDetailActivityEntity
 * and one PhoneOnLineActivityDetailRoomEntity. The nested objects are stored and returned by
 * reference.
 */
package com.valritia.productions.gardenworld.maas.entity;

public class PhoneOnLineActivityDetailEntity {
    private int concerned;
    private int connum;
    private PhoneOnLineActivityDetailActivityEntity activity;
    /**
     * Has package-private access rather than private, so other classes in this package can read or
     * replace room directly without calling setRoom.
     */
    PhoneOnLineActivityDetailRoomEntity room;

    public int getConcerned() {
        return concerned;
    }

    public void setConcerned(int concerned) {
        this.concerned = concerned;
    }

    public int getConnum() {
        return connum;
    }

    public void setConnum(int connum) {
        this.connum = connum;
    }

    public PhoneOnLineActivityDetailActivityEntity getActivity() {
        return activity;
    }

    public void setActivity(PhoneOnLineActivityDetailActivityEntity activity) {
        this.activity = activity;
    }

    public PhoneOnLineActivityDetailRoomEntity getRoom() {
        return room;
    }

    public void setRoom(PhoneOnLineActivityDetailRoomEntity room) {
        this.room = room;
    }
}
