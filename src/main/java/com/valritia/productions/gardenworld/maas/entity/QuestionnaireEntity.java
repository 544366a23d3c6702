/*
 * Holds a questionnaire with its id, intro text and list of questions, each question in turn
 * holding its options.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.List;

/**
 * 一份问卷调查：编号、说明文字和它的题目
 */
public class QuestionnaireEntity {

    private String id;
    private String content;
    /**
     * Null until set; the list reference is stored and returned without copying, so edits through
     * either side are shared.
     */
    private List<QuestionnaireTopEntity> theme;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<QuestionnaireTopEntity> getTheme() {
        return theme;
    }

    public void setTheme(List<QuestionnaireTopEntity> theme) {
        this.theme = theme;
    }
}
