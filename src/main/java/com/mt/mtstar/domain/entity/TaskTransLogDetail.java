/*
 * Holds one row of t_task_trans_log_detail, tied to a parent TaskTransLog and describing one
 * target. It carries Scale, ScaleType and PskKeyboardType links, store and scale numbers, address,
 * port, connection type, counts, progress, result codes, long result and error texts, and begin
 * and end timestamps. The taskTransLog field owns the foreign key that the parent's
 * taskTransLogDetails set reads through mappedBy, so it must be set for a detail to appear under
 * its log. Every accessor stores or returns its field as is.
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
@Table(name = "t_task_trans_log_detail")
public class TaskTransLogDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so each detail needs an id assigned before persisting.
     */
    @Id
    private String id;
    /**
     * Eager fetch loads the parent log with each detail, and the parent in turn eagerly loads its
     * Task, TaskExec and TransExec. Reading many details can therefore load a wide graph. The
     * parent's detail set is lazy by default, so loading does not loop back eagerly.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private TaskTransLog taskTransLog;
    /**
     * scale, scaleType and pskKeyboardType are loaded eagerly, and each may be null, which stores
     * a null foreign key.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private Scale scale;
    @ManyToOne(fetch = FetchType.EAGER)
    private ScaleType scaleType;
    @ManyToOne(fetch = FetchType.EAGER)
    private PskKeyboardType pskKeyboardType;
    /**
     * storeNo, scaleNo, scaleIp, scalePort and connType are separate columns next to the scale
     * link. Nothing in this class fills them from that link or keeps them in step with it.
     */
    private Integer storeNo;
    private Integer scaleNo;
    private String scaleIp;
    private Integer scalePort;
    private Integer connType;
    private String wanCustomerNo;
    /**
     * totalCount, okCount, ngCount and progress are independent Integers. No method checks that
     * the counts add up or that progress stays in any range.
     */
    private Integer totalCount;
    private Integer okCount;
    private Integer ngCount;
    private Integer progress;
    private Integer result;
    private Integer resultDetail;
    /**
     * resultText and skErrorMessage are text columns, so long messages are not limited to the
     * default 255-character String column length.
     */
    @Column(columnDefinition = "text")
    private String resultText;
    @Column(columnDefinition = "text")
    private String skErrorMessage;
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

    public TaskTransLog getTaskTransLog() {
        return taskTransLog;
    }

    public void setTaskTransLog(TaskTransLog taskTransLog) {
        this.taskTransLog = taskTransLog;
    }

    public Scale getScale() {
        return scale;
    }

    public void setScale(Scale scale) {
        this.scale = scale;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public PskKeyboardType getPskKeyboardType() {
        return pskKeyboardType;
    }

    public void setPskKeyboardType(PskKeyboardType pskKeyboardType) {
        this.pskKeyboardType = pskKeyboardType;
    }

    public Integer getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(Integer storeNo) {
        this.storeNo = storeNo;
    }

    public Integer getScaleNo() {
        return scaleNo;
    }

    public void setScaleNo(Integer scaleNo) {
        this.scaleNo = scaleNo;
    }

    public String getScaleIp() {
        return scaleIp;
    }

    public void setScaleIp(String scaleIp) {
        this.scaleIp = scaleIp;
    }

    public Integer getScalePort() {
        return scalePort;
    }

    public void setScalePort(Integer scalePort) {
        this.scalePort = scalePort;
    }

    public Integer getConnType() {
        return connType;
    }

    public void setConnType(Integer connType) {
        this.connType = connType;
    }

    public String getWanCustomerNo() {
        return wanCustomerNo;
    }

    public void setWanCustomerNo(String wanCustomerNo) {
        this.wanCustomerNo = wanCustomerNo;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Integer getOkCount() {
        return okCount;
    }

    public void setOkCount(Integer okCount) {
        this.okCount = okCount;
    }

    public Integer getNgCount() {
        return ngCount;
    }

    public void setNgCount(Integer ngCount) {
        this.ngCount = ngCount;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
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

    public String getResultText() {
        return resultText;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

    public String getSkErrorMessage() {
        return skErrorMessage;
    }

    public void setSkErrorMessage(String skErrorMessage) {
        this.skErrorMessage = skErrorMessage;
    }

    public Short getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Short syncStatus) {
        this.syncStatus = syncStatus;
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
}
