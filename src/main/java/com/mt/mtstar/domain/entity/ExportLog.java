/*
 * Maps one row of t_export_log through JPA. Each row links one export run to its Task and TaskExec
 * and records the store number, content type, two timestamps and two integer result codes. Both
 * relations load eagerly, so fetching a log also brings its task and execution. The application
 * assigns the String id.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** One run of an export subtask. */
@Entity
@Table(name = "t_export_log")
public class ExportLog implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * EAGER means each ExportLog that is loaded also loads its Task, either in the same query or
     * in an immediate extra one. Long lists of logs therefore pull in their tasks as well.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private Task task;
    /**
     * Same eager loading as task. The default ManyToOne is optional, so either relation may be
     * null.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private TaskExec taskExec;
    private Integer storeNo;
    private String contentType;
    /**
     * Both timestamps have TIMESTAMP precision. Nothing here orders them or requires the second to
     * be set.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date bDatetime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date eDatetime;
    /**
     * Boxed codes whose meanings are not defined in this class. Both may stay null until the run
     * records an outcome.
     */
    private Integer result;
    private Integer resultDetail;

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

    public Integer getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(Integer storeNo) {
        this.storeNo = storeNo;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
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
