/*
 * Stores one transmission setup row in t_task_transmission for a Task. The row holds a transfer
 * type, content description and data, selection types for data and scales, the scales and scope as
 * text, Short flags, and retry limits and interval. All values pass through the accessors
 * unchanged. No check links related fields such as scaleSelectType and scales, or canRetry and the
 * retry limits.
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
@Table(name = "t_task_transmission")
public class TaskTransmission implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so id has to be assigned before the first persist.
     */
    @Id
    private String id;
    /**
     * Eagerly fetched, so each transmission row is read together with its Task. A null value
     * leaves the foreign key empty.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private Task task;
    private Integer transType;
    /**
     * contentInfo, contentData, scales and transScope are text columns, so they can hold values
     * longer than the 255-character default. Their layout inside the string is decided by the code
     * that writes them.
     */
    @Column(columnDefinition = "text")
    private String contentInfo;
    @Column(columnDefinition = "text")
    private String contentData;
    /**
     * dataSelectType, scaleSelectType and transScopeType are Integer codes, so an unset one reads
     * as null, not zero.
     */
    private Integer dataSelectType;
    private Integer scaleSelectType;
    @Column(columnDefinition = "text")
    private String scales;
    private Integer transScopeType;
    @Column(columnDefinition = "text")
    private String transScope;
    /**
     * The Short flags, canRetry included, are nullable. Unboxing a null one throws, so compare
     * with equals or null-check first.
     */
    private Short isClear;
    private Short isByDept;
    private Short isByCategory;
    private Short isDisableFailed;
    private Short canRetry;
    /**
     * These retry limit and interval fields have the same names and types as those on TaskExec,
     * but nothing in either class copies them across.
     */
    private Integer retryCountLimit;
    private Integer retryDurationLimit;
    private Integer retryInterval;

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

    public Integer getTransType() {
        return transType;
    }

    public void setTransType(Integer transType) {
        this.transType = transType;
    }

    public String getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(String contentInfo) {
        this.contentInfo = contentInfo;
    }

    public String getContentData() {
        return contentData;
    }

    public void setContentData(String contentData) {
        this.contentData = contentData;
    }

    public Integer getDataSelectType() {
        return dataSelectType;
    }

    public void setDataSelectType(Integer dataSelectType) {
        this.dataSelectType = dataSelectType;
    }

    public Integer getScaleSelectType() {
        return scaleSelectType;
    }

    public void setScaleSelectType(Integer scaleSelectType) {
        this.scaleSelectType = scaleSelectType;
    }

    public String getScales() {
        return scales;
    }

    public void setScales(String scales) {
        this.scales = scales;
    }

    public Integer getTransScopeType() {
        return transScopeType;
    }

    public void setTransScopeType(Integer transScopeType) {
        this.transScopeType = transScopeType;
    }

    public String getTransScope() {
        return transScope;
    }

    public void setTransScope(String transScope) {
        this.transScope = transScope;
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

    public Short getIsDisableFailed() {
        return isDisableFailed;
    }

    public void setIsDisableFailed(Short isDisableFailed) {
        this.isDisableFailed = isDisableFailed;
    }

    public Short getCanRetry() {
        return canRetry;
    }

    public void setCanRetry(Short canRetry) {
        this.canRetry = canRetry;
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
}
