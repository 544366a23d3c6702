/*
 * Wraps a single int completion flag for one points task.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 积分任务的完成状态：1 今天已完成，0 未完成
 */
public class IntergralManagerTaskStateEntity {

    /**
     * Starts at 0, the not-done value, until set.
     */
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
