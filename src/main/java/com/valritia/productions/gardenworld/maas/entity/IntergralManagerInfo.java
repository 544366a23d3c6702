/*
 * Holds a list of IntergralManagerEntity items together with two int totals, which are set
 * separately from the list.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.List;

public class IntergralManagerInfo {

    private List<IntergralManagerEntity> content;
    /**
     * Neither total is derived from content here; both stay 0 until their setters run, even when
     * the list has items.
     */
    private int totaldaynum;
    private int totalnum;

    public List<IntergralManagerEntity> getContent() {
        return content;
    }

    public void setContent(List<IntergralManagerEntity> content) {
        this.content = content;
    }

    public int getTotaldaynum() {
        return totaldaynum;
    }

    public void setTotaldaynum(int totaldaynum) {
        this.totaldaynum = totaldaynum;
    }

    public int getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(int totalnum) {
        this.totalnum = totalnum;
    }
}
