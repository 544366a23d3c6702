/*
 * Describes one question and its option list, the middle level between the questionnaire and the
 * single options.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.List;

/**
 * 问卷的一道题：编号、题目和它的选项
 */
public class QuestionnaireTopEntity {

    private String id;
    private String name;
    /**
     * Null until set; the same list is returned, so toggling an option's flag in it changes this
     * question's state.
     */
    private List<QuestionnaireTopEntityThree> options;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<QuestionnaireTopEntityThree> getOptions() {
        return options;
    }

    public void setOptions(List<QuestionnaireTopEntityThree> options) {
        this.options = options;
    }
}
