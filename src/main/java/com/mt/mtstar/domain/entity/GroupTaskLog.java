/*
 * Maps one row of t_group_task_log through JPA. It records a task's number and name, a retry
 * count, two timestamps and two integer result codes. GroupTaskLogDetail rows point to it for
 * per-subtask entries. Because the id is reused from the execution, there is at most one log per
 * execution.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Log of one task execution; its id is the task exec id. */
@Entity
@Table(name = "t_group_task_log")
public class GroupTaskLog implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Not generated. Because it reuses the execution id, persisting a second log for the same
     * execution conflicts on the primary key.
     */
    @Id
    private String id;
    /**
     * The number and name are stored as plain values, not as a relation to a task entity. They
     * keep the values written at logging time even if the task is renamed later.
     */
    private Integer taskNo;
    private String taskName;
    /**
     * Boxed, so it is null until set. Nothing here bounds it.
     */
    private Integer retryCount;
    @Temporal(TemporalType.TIMESTAMP)
    private Date bDatetime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date eDatetime;
    /**
     * Integer codes whose meanings are not defined in this class. Both may stay null until set.
     */
    private Integer result;
    private Integer resultDetail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(Integer taskNo) {
        this.taskNo = taskNo;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public Date getbDatetime() {
        return bDatetime;
    }

    public void setbDatetime(Date bDatetime) {
        this.bDatetime = bDatetime;
    }

    public Date geteDatetime() {
        return eDatetime;
    }

    public void seteDatetime(Date eDatetime) {
        this.eDatetime = eDatetime;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public Integer getResultDetail() {
        return resultDetail;
    }

    public void setResultDetail(Integer resultDetail) {
        this.resultDetail = resultDetail;
    }
}
