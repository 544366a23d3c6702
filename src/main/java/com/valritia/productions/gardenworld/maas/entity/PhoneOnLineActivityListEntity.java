/*
 * Holds two strings, online_push and online_play, beside a list of
 * PhoneOnLineActivityListActivitysEntity items. Each is stored and returned as given.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.List;

public class PhoneOnLineActivityListEntity {
    private String online_push;
    private String online_play;
    /**
     * Stored by reference and null until setActivities runs, so callers should check for null
     * before iterating.
     */
    private List<PhoneOnLineActivityListActivitysEntity> activities;


    public String getOnline_push() {
        return online_push;
    }

    public void setOnline_push(String online_push) {
        this.online_push = online_push;
    }

    public List<PhoneOnLineActivityListActivitysEntity> getActivities() {
        return activities;
    }

    public void setActivities(List<PhoneOnLineActivityListActivitysEntity> activities) {
        this.activities = activities;
    }

    public String getOnline_play() {
        return online_play;
    }

    public void setOnline_play(String online_play) {
        this.online_play = online_play;
    }
}
