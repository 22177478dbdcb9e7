/*
 * Stores one settings row in t_task_trace_cleanup: a folder number, a group size and a sort rule
 * as Integers, plus six Short flags. The row has no association to any other entity. Values pass
 * through the accessors untouched, so any defaulting or range checks must happen in the code that
 * reads them.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_task_trace_cleanup")
public class TaskTraceCleanup implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so id must be assigned before the row is persisted.
     */
    @Id
    private String id;
    private Integer folderNo;
    /**
     * groupSize and the other Integers may be null or zero, and nothing here guards against
     * either. A reader that uses groupSize as a divisor or step must check it first.
     */
    private Integer groupSize;
    private Integer sortRule;
    /**
     * Each flag is a nullable Short. Unboxing a null flag throws, so compare with equals or check
     * for null first.
     */
    private Short isExpiredDateCheck;
    private Short isRemoveDuplicated;
    private Short isSynNationalCode;
    private Short isSynTraceChain;
    private Short isResort;
    private Short isPrivateTrace;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getFolderNo() {
        return folderNo;
    }

    public void setFolderNo(Integer folderNo) {
        this.folderNo = folderNo;
    }

    public Integer getGroupSize() {
        return groupSize;
    }

    public void setGroupSize(Integer groupSize) {
        this.groupSize = groupSize;
    }

    public Integer getSortRule() {
        return sortRule;
    }

    public void setSortRule(Integer sortRule) {
        this.sortRule = sortRule;
    }

    public Short getIsExpiredDateCheck() {
        return isExpiredDateCheck;
    }

    public void setIsExpiredDateCheck(Short isExpiredDateCheck) {
        this.isExpiredDateCheck = isExpiredDateCheck;
    }

    public Short getIsRemoveDuplicated() {
        return isRemoveDuplicated;
    }

    public void setIsRemoveDuplicated(Short isRemoveDuplicated) {
        this.isRemoveDuplicated = isRemoveDuplicated;
    }

    public Short getIsSynNationalCode() {
        return isSynNationalCode;
    }

    public void setIsSynNationalCode(Short isSynNationalCode) {
        this.isSynNationalCode = isSynNationalCode;
    }

    public Short getIsSynTraceChain() {
        return isSynTraceChain;
    }

    public void setIsSynTraceChain(Short isSynTraceChain) {
        this.isSynTraceChain = isSynTraceChain;
    }

    public Short getIsResort() {
        return isResort;
    }

    public void setIsResort(Short isResort) {
        this.isResort = isResort;
    }

    public Short getIsPrivateTrace() {
        return isPrivateTrace;
    }

    public void setIsPrivateTrace(Short isPrivateTrace) {
        this.isPrivateTrace = isPrivateTrace;
    }
}
