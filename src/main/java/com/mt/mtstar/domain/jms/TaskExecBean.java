/*
 * Snapshots a task exec entity into a serializable message and adds live fields that the entity
 * constructor does not fill: progress, subTaskDetail and transType. The TaskExec constructor
 * copies id, task id, status, result codes, retry count and the three timestamps once. Later
 * changes to the entity do not show up unless a new bean is built or the setters are called. The
 * no-argument constructor leaves every field null.
 */
package com.mt.mtstar.domain.jms;

import com.mt.mtstar.domain.entity.TaskExec;

import java.io.Serializable;
import java.util.Date;

/** State of a running task exec for the web console, with the progress of its current subtask. */
public class TaskExecBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String taskId;
    private Integer status;
    private Integer result;
    private Integer resultDetail;
    private Integer retryCount;
    private Date lastBDatetime;
    private Date lastEDatetime;
    private Date nextRetryTime;
    /**
     * Not taken from any entity field here; stays null until a producer sets it.
     */
    private Integer progress;
    private String subTaskDetail;
    private Integer transType;

    public TaskExecBean() {}

    /**
     * Reads the exec's getters once, and a null exec throws NullPointerException; progress,
     * subTaskDetail and transType are left null and must be set separately.
     */
    public TaskExecBean(TaskExec exec) {
        this.id = exec.getId();
        // Handles an exec that has no task by setting taskId to null instead of throwing; with a
        // task whose id is "t1", taskId becomes "t1".
        this.taskId = exec.getTask() == null ? null : exec.getTask().getId();
        this.status = exec.getStatus();
        this.result = exec.getResult();
        this.resultDetail = exec.getResultDetail();
        this.retryCount = exec.getRetryCount();
        // Dates are taken as returned, with no conversion and no copy made here.
        this.lastBDatetime = exec.getLastBDatetime();
        this.lastEDatetime = exec.getLastEDatetime();
        this.nextRetryTime = exec.getNextRetryTime();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public Date getLastBDatetime() {
        return lastBDatetime;
    }

    public void setLastBDatetime(Date lastBDatetime) {
        this.lastBDatetime = lastBDatetime;
    }

    public Date getLastEDatetime() {
        return lastEDatetime;
    }

    public void setLastEDatetime(Date lastEDatetime) {
        this.lastEDatetime = lastEDatetime;
    }

    public Date getNextRetryTime() {
        return nextRetryTime;
    }

    public void setNextRetryTime(Date nextRetryTime) {
        this.nextRetryTime = nextRetryTime;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public String getSubTaskDetail() {
        return subTaskDetail;
    }

    public void setSubTaskDetail(String subTaskDetail) {
        this.subTaskDetail = subTaskDetail;
    }

    public Integer getTransType() {
        return transType;
    }

    public void setTransType(Integer transType) {
        this.transType = transType;
    }
}
