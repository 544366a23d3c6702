/*
 * Holds one option's text and selection mark.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 题目的一个选项：选项文字，flag 表示用户是否选了它
 */
public class QuestionnaireTopEntityThree {

    private String name;
    /**
     * A primitive boolean, so it starts false and an option reads as unselected until
     * setFlag(true).
     */
    private boolean flag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
