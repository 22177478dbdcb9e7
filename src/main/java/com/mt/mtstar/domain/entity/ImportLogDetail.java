/*
 * Persists one row of t_import_log_detail: the write outcome of one content type within an import
 * run. The detail holds the same write, delete, fail, result and sync columns as ImportLog, but at
 * the level of a single content type. ImportLog keeps no collection of its details, so they are
 * found by querying on this class's importLog link.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** Write counts of one data type within an import run. */
@Entity
@Table(name = "t_import_log_detail")
public class ImportLogDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id is set by the caller, because no generator is declared. It must be filled in before
     * saving.
     */
    @Id
    private String id;
    /**
     * This is the owning side of the link, with the foreign key held in this table. EAGER means
     * each detail loads its ImportLog, and through that log the log's own eager links.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private ImportLog importLog;
    /**
     * This value is stored as free text, and this class does not check it against ImportTransType
     * or anything else.
     */
    private String contentType;
    /**
     * The per-type counters are independent columns. Nothing here checks that they add up to the
     * parent log's totals.
     */
    private Integer writeSuccessCount;
    private Integer writeDeleteSuccessCount;
    private Integer writeFailCount;
    private Integer result;
    private Integer resultDetail;
    private Short syncStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ImportLog getImportLog() {
        return importLog;
    }

    public void setImportLog(ImportLog importLog) {
        this.importLog = importLog;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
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

    public Short getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Short syncStatus) {
        this.syncStatus = syncStatus;
    }
}
