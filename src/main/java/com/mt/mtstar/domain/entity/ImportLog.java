/*
 * Persists one row of t_import_log for each import run. The row links eagerly to a Task, a
 * TaskExec and a TaskImport, and holds the run's store number, source, operator, flags, begin and
 * end timestamps, elapsed value, parse and write counters, result codes, a long remark and a sync
 * status. Because @Id sits on a field, JPA reads and writes the fields directly, so the accessors
 * take no part in the mapping, and renaming a field renames its column. ImportLogDetail rows refer
 * back to a log through a many-to-one link and split its write counts by content type.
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

/** One run of an import subtask. */
@Entity
@Table(name = "t_import_log")
public class ImportLog implements Serializable {
    /**
     * The serial version is fixed, so Java serialization does not compute a new one each time the
     * class changes.
     */
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * Each of the three links is EAGER, so loading a log also loads its Task, TaskExec and
     * TaskImport. A link is null when its foreign key column is null.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private Task task;
    @ManyToOne(fetch = FetchType.EAGER)
    private TaskExec taskExec;
    @ManyToOne(fetch = FetchType.EAGER)
    private TaskImport taskImport;
    /**
     * This is a plain store number and not a relation, so this mapping adds no foreign key for it.
     */
    private Integer storeNo;
    private String contentType;
    private String importSource;
    private String operator;
    /**
     * The flags are Short values rather than Boolean, and this class gives no meaning to
     * particular values. A null column stays null, and unboxing it to a short throws
     * NullPointerException.
     */
    private Short isManual;
    private Short isDetailed;
    /**
     * TIMESTAMP keeps both the date and the time of day. The begin and end values are stored as
     * set, and elapsed is a separate column that is not computed from them here.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date bDatetime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date eDatetime;
    private Integer elapsed;
    /**
     * Each counter is an independent column, and nothing in this class keeps them consistent. For
     * example, totalCount is not derived from parseSuccessCount plus parseFailCount.
     */
    private Integer totalCount;
    private Integer parseSuccessCount;
    private Integer parseFailCount;
    private Integer writeSuccessCount;
    /**
     * Successful deletes are counted apart from successful writes, so the two numbers are not
     * summed anywhere in this class.
     */
    private Integer writeDeleteSuccessCount;
    private Integer writeFailCount;
    /**
     * Result and result detail are integer codes that this class does not interpret.
     */
    private Integer result;
    private Integer resultDetail;
    /**
     * columnDefinition "text" gives the schema a text column for remark instead of the provider's
     * default bounded string column, so long messages fit.
     */
    @Column(columnDefinition = "text")
    private String remark;
    private Short syncStatus;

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

    public TaskImport getTaskImport() {
        return taskImport;
    }

    public void setTaskImport(TaskImport taskImport) {
        this.taskImport = taskImport;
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

    public String getImportSource() {
        return importSource;
    }

    public void setImportSource(String importSource) {
        this.importSource = importSource;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Short getIsManual() {
        return isManual;
    }

    public void setIsManual(Short isManual) {
        this.isManual = isManual;
    }

    public Short getIsDetailed() {
        return isDetailed;
    }

    public void setIsDetailed(Short isDetailed) {
        this.isDetailed = isDetailed;
    }

    /**
     * The lower-case letter after "get" keeps the bean property name that java.beans derives equal
     * to the field name bDatetime. The same holds for geteDatetime.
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

    public Integer getElapsed() {
        return elapsed;
    }

    public void setElapsed(Integer elapsed) {
        this.elapsed = elapsed;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Integer getParseSuccessCount() {
        return parseSuccessCount;
    }

    public void setParseSuccessCount(Integer parseSuccessCount) {
        this.parseSuccessCount = parseSuccessCount;
    }

    public Integer getParseFailCount() {
        return parseFailCount;
    }

    public void setParseFailCount(Integer parseFailCount) {
        this.parseFailCount = parseFailCount;
    }

    public Integer getWriteSuccessCount() {
        return writeSuccessCount;
    }

    public void setWriteSuccessCount(Integer writeSuccessCount) {
        this.writeSuccessCount = writeSuccessCount;
    }

    public Integer getWriteDeleteSuccessCount() {
        return writeDeleteSuccessCount;
    }

    public void setWriteDeleteSuccessCount(Integer writeDeleteSuccessCount) {
        this.writeDeleteSuccessCount = writeDeleteSuccessCount;
    }

    public Integer getWriteFailCount() {
        return writeFailCount;
    }

    public void setWriteFailCount(Integer writeFailCount) {
        this.writeFailCount = writeFailCount;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Short getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Short syncStatus) {
        this.syncStatus = syncStatus;
    }
}
