/*
 * Describes one task in an operation request by id, type, trigger type and creator, through plain
 * setters with no checks; triggerType is an Integer and stays null when not sent.
 */
package com.mt.mtstar.domain.jms;

import java.io.Serializable;

/** One task of a TaskOperationBean. */
public class TaskBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * A string type name, copied unchanged into a TaskHeader by that class's TaskBean constructor.
     */
    private String taskType;
    private Integer triggerType;
    private String creator;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public Integer getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(Integer triggerType) {
        this.triggerType = triggerType;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }
}
