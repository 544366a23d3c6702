/*
 * Record of a work-management entry, either a log or an application, holding its title, content,
 * creation date and review state as strings.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 工作管理记录（personnel_work）：日志和申请的标题、内容、日期和审核状态
 */
public class WorkManagementEntity {
    private String name;
    private String content;
    /**
     * The date stays a string; nothing here parses it.
     */
    private String crdate;
    /**
     * The review state is kept as the raw string, and this class does not interpret it.
     */
    private String state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCrdate() {
        return crdate;
    }

    public void setCrdate(String crdate) {
        this.crdate = crdate;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
