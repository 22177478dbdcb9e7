/*
 * Maps t_task_export as a TaskDestination subtype, adding an eagerly loaded Task, a scale type
 * string, long content text, a template path and one Short flag, all stored and returned
 * unchanged.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "t_task_export")
public class TaskExport extends TaskDestination {
    private static final long serialVersionUID = 1L;

    /**
     * Eager fetch loads the owning Task together with each export row. A null value leaves the
     * foreign key column empty.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private Task task;
    private String scaleType;
    /**
     * A text column, so contentInfo can exceed the default 255-character length.
     */
    @Column(columnDefinition = "text")
    private String contentInfo;
    private String templateFilePath;
    private Short isToArchone;

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public String getScaleType() {
        return scaleType;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public String getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(String contentInfo) {
        this.contentInfo = contentInfo;
    }

    public String getTemplateFilePath() {
        return templateFilePath;
    }

    public void setTemplateFilePath(String templateFilePath) {
        this.templateFilePath = templateFilePath;
    }

    public Short getIsToArchone() {
        return isToArchone;
    }

    public void setIsToArchone(Short isToArchone) {
        this.isToArchone = isToArchone;
    }
}
