/*
 * Describes one points task for display: its label, icon, reward, action text and a list of
 * completion-state entries, each read back exactly as set.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.List;

/**
 * 积分任务：名称、图标、可得积分、点击后打开的界面类名和今天的完成状态
 */
public class IntergralManagerEntity {

    private String name;
    private String img;
    /**
     * An int that starts at 0, so a task whose reward was never set shows zero points.
     */
    private int totalintergral;
    /**
     * Only a string here; turning it into a screen to open is left to whoever reads it.
     */
    private String action;
    private List<IntergralManagerTaskStateEntity> taskstate;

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

    public int getTotalintergral() {
        return totalintergral;
    }

    public void setTotalintergral(int totalintergral) {
        this.totalintergral = totalintergral;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List<IntergralManagerTaskStateEntity> getTaskstate() {
        return taskstate;
    }

    public void setTaskstate(List<IntergralManagerTaskStateEntity> taskstate) {
        this.taskstate = taskstate;
    }
}
