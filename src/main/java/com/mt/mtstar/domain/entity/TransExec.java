/*
 * JPA entity for one row of t_trans_exec that ties a Task, a TaskExec and a TaskTransmission to a
 * store number and holds retry content as long text. TransExecScale rows refer to it through their
 * transExec relation.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "t_trans_exec")
public class TransExec implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * All three relations load eagerly, so loading a TransExec also loads its Task, TaskExec and
     * TaskTransmission; many TransExec rows may share one of each.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private Task task;
    @ManyToOne(fetch = FetchType.EAGER)
    private TaskExec taskExec;
    @ManyToOne(fetch = FetchType.EAGER)
    private TaskTransmission taskTransmission;
    private Integer storeNo;
    /**
     * Declared as a text column so the retry content is not bound by the default string column
     * length.
     */
    @Column(columnDefinition = "text")
    private String retryContentInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public TaskExec getTaskExec() {
        return taskExec;
    }

    public void setTaskExec(TaskExec taskExec) {
        this.taskExec = taskExec;
    }

    public TaskTransmission getTaskTransmission() {
        return taskTransmission;
    }

    public void setTaskTransmission(TaskTransmission taskTransmission) {
        this.taskTransmission = taskTransmission;
    }

    public Integer getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(Integer storeNo) {
        this.storeNo = storeNo;
    }

    public String getRetryContentInfo() {
        return retryContentInfo;
    }

    public void setRetryContentInfo(String retryContentInfo) {
        this.retryContentInfo = retryContentInfo;
    }
}
