/*
 * Holds one persisted row of t_task_exec, tied to a single Task, with Integer and Short state
 * codes, retry counters and limits, and several timestamps. Every accessor reads or writes its
 * field directly, with no checks, defaults or derived values. Any code that sets status, result or
 * the retry fields is therefore fully responsible for keeping them consistent. All non-key fields
 * use wrapper types, so each may be null and maps to a nullable column until something assigns it.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "t_task_exec")
public class TaskExec implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds while the field
     * set stays compatible. Changing the value makes older serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared for the key, so the caller must assign id before the first persist.
     * Persisting with a null identifier fails.
     */
    @Id
    private String id;
    /**
     * Eager fetching loads the linked Task whenever a TaskExec is read, so the Task is still
     * usable after the persistence context closes. A null task stores a null foreign key.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private Task task;
    /**
     * Kept with both date and time of day. The getter hands back the same mutable Date, so
     * changing the returned object changes this entity's state.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date taskVersion;
    private Integer storeNo;
    private Integer status;
    private Short isRunAtOnce;
    private Short syncStatus;
    private Integer result;
    private Integer resultDetail;
    /**
     * Declared as a text column so long strings are not held to the 255-character default length
     * of a plain String column. The definition takes effect when the schema is generated from
     * these mappings.
     */
    @Column(columnDefinition = "text")
    private String runningSubTask;
    @Column(columnDefinition = "text")
    private String importInfo;
    /**
     * The retry counts and the three limit fields are independent Integers. No method here
     * compares or updates them together, so the count and its limits must be kept in step by their
     * callers.
     */
    private Integer retryCount;
    private Integer totalRetryCount;
    private Integer retryCountLimit;
    private Integer retryDurationLimit;
    private Integer retryInterval;
    /**
     * retryInitTime and nextRetryTime share the timestamp mapping. Nothing in this class computes
     * nextRetryTime from retryInterval.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date retryInitTime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date nextRetryTime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastBDatetime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastEDatetime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date cDatetime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date mDatetime;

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

    public Date getTaskVersion() {
        return taskVersion;
    }

    public void setTaskVersion(Date taskVersion) {
        this.taskVersion = taskVersion;
    }

    public Integer getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(Integer storeNo) {
        this.storeNo = storeNo;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Short getIsRunAtOnce() {
        return isRunAtOnce;
    }

    public void setIsRunAtOnce(Short isRunAtOnce) {
        this.isRunAtOnce = isRunAtOnce;
    }

    public Short getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Short syncStatus) {
        this.syncStatus = syncStatus;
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

    public String getRunningSubTask() {
        return runningSubTask;
    }

    public void setRunningSubTask(String runningSubTask) {
        this.runningSubTask = runningSubTask;
    }

    public String getImportInfo() {
        return importInfo;
    }

    public void setImportInfo(String importInfo) {
        this.importInfo = importInfo;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public Integer getTotalRetryCount() {
        return totalRetryCount;
    }

    public void setTotalRetryCount(Integer totalRetryCount) {
        this.totalRetryCount = totalRetryCount;
    }

    public Integer getRetryCountLimit() {
        return retryCountLimit;
    }

    public void setRetryCountLimit(Integer retryCountLimit) {
        this.retryCountLimit = retryCountLimit;
    }

    public Integer getRetryDurationLimit() {
        return retryDurationLimit;
    }

    public void setRetryDurationLimit(Integer retryDurationLimit) {
        this.retryDurationLimit = retryDurationLimit;
    }

    public Integer getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(Integer retryInterval) {
        this.retryInterval = retryInterval;
    }

    public Date getRetryInitTime() {
        return retryInitTime;
    }

    public void setRetryInitTime(Date retryInitTime) {
        this.retryInitTime = retryInitTime;
    }

    public Date getNextRetryTime() {
        return nextRetryTime;
    }

    public void setNextRetryTime(Date nextRetryTime) {
        this.nextRetryTime = nextRetryTime;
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

    /**
     * The lowercase letter after "get" keeps the JavaBeans property name equal to the field name
     * cDatetime. Renaming the pair to getCDatetime would turn the property into CDatetime and
     * break anything that binds by the old name.
     */
    public Date getcDatetime() {
        return cDatetime;
    }

    public void setcDatetime(Date cDatetime) {
        this.cDatetime = cDatetime;
    }

    public Date getmDatetime() {
        return mDatetime;
    }

    public void setmDatetime(Date mDatetime) {
        this.mDatetime = mDatetime;
    }
}
