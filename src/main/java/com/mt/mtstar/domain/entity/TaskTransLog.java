/*
 * Records one transmission run in t_task_trans_log, pointing at the Task, the TaskExec and the
 * TransExec it belongs to. It carries run settings (trans type, content type, folder, stores text
 * and Short flags), counts, elapsed time, result codes, and begin and end timestamps. Per-item
 * rows live in TaskTransLogDetail, which holds the foreign key back to this row; the
 * taskTransLogDetails set is only the inverse view of that link. Accessors do nothing beyond
 * storing and returning values.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "t_task_trans_log")
public class TaskTransLog implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Assigned at creation: it names the middleware task and its dump folder before the save. */
    @Id
    private String id = UUID.randomUUID().toString();
    /**
     * The three many-to-one links are fetched eagerly, so loading a log also loads its Task,
     * TaskExec and TransExec. Because TaskExec itself eagerly loads its Task, one read can pull
     * several rows.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private Task task;
    @ManyToOne(fetch = FetchType.EAGER)
    private TaskExec taskExec;
    @ManyToOne(fetch = FetchType.EAGER)
    private TransExec transExec;
    /**
     * mappedBy makes TaskTransLogDetail.taskTransLog the owning side, so the link is stored only
     * when a detail's taskTransLog is set. Adding a detail to this set alone changes nothing in
     * the database. No cascade is declared, so each detail must be saved on its own, and the
     * collection uses the default lazy one-to-many fetch.
     */
    @OneToMany(mappedBy = "taskTransLog")
    private Set<TaskTransLogDetail> taskTransLogDetails = new HashSet<>();
    private Integer transType;
    private String contentType;
    private Integer folderNo;
    /**
     * A text column, so the stores value may be longer than the 255-character default of a String
     * column.
     */
    @Column(columnDefinition = "text")
    private String stores;
    private Short isClear;
    private Short isByDept;
    private Short isByCategory;
    private String operator;
    /**
     * scaleCount, dataCount, retryCount and elapsed are separate Integers. Nothing in this class
     * derives one from another or from the detail rows.
     */
    private Integer scaleCount;
    private Integer dataCount;
    private Integer retryCount;
    private Integer elapsed;
    private Integer result;
    private Integer resultDetail;
    private Short syncStatus;
    @Temporal(TemporalType.TIMESTAMP)
    private Date bDatetime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date eDatetime;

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

    public TransExec getTransExec() {
        return transExec;
    }

    public void setTransExec(TransExec transExec) {
        this.transExec = transExec;
    }

    public Set<TaskTransLogDetail> getTaskTransLogDetails() {
        return taskTransLogDetails;
    }

    public void setTaskTransLogDetails(Set<TaskTransLogDetail> taskTransLogDetails) {
        this.taskTransLogDetails = taskTransLogDetails;
    }

    public Integer getTransType() {
        return transType;
    }

    public void setTransType(Integer transType) {
        this.transType = transType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Integer getFolderNo() {
        return folderNo;
    }

    public void setFolderNo(Integer folderNo) {
        this.folderNo = folderNo;
    }

    public String getStores() {
        return stores;
    }

    public void setStores(String stores) {
        this.stores = stores;
    }

    public Short getIsClear() {
        return isClear;
    }

    public void setIsClear(Short isClear) {
        this.isClear = isClear;
    }

    public Short getIsByDept() {
        return isByDept;
    }

    public void setIsByDept(Short isByDept) {
        this.isByDept = isByDept;
    }

    public Short getIsByCategory() {
        return isByCategory;
    }

    public void setIsByCategory(Short isByCategory) {
        this.isByCategory = isByCategory;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Integer getScaleCount() {
        return scaleCount;
    }

    public void setScaleCount(Integer scaleCount) {
        this.scaleCount = scaleCount;
    }

    public Integer getDataCount() {
        return dataCount;
    }

    public void setDataCount(Integer dataCount) {
        this.dataCount = dataCount;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public Integer getElapsed() {
        return elapsed;
    }

    public void setElapsed(Integer elapsed) {
        this.elapsed = elapsed;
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

    public Short getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Short syncStatus) {
        this.syncStatus = syncStatus;
    }

    /**
     * The lowercase b after "get" keeps the JavaBeans property name as bDatetime, matching the
     * field. A getter named getBDatetime would expose a property named BDatetime instead.
     */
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
}
