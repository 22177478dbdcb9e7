/*
 * Serializable report for one data type's export, with the type in importType, result and detail
 * codes, and the total, written and failed record counts.
 */
package com.mt.mtstar.domain.jms;

import java.io.Serializable;

/** Export result of one data type. */
public class ExportParseStatusBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String importType;
    private Integer result;
    private Integer resultDetail;
    /**
     * The counts are boxed and may be null. Nothing here checks that writeSuccessCount plus
     * writeFailCount equals totalCount: 7 written and 3 failed fits a total of 10, but the bean
     * accepts any mix. Guard against a null or zero total, as in 0 of 0, before dividing.
     */
    private Integer totalCount;
    private Integer writeSuccessCount;
    private Integer writeFailCount;

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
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

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Integer getWriteSuccessCount() {
        return writeSuccessCount;
    }

    public void setWriteSuccessCount(Integer writeSuccessCount) {
        this.writeSuccessCount = writeSuccessCount;
    }

    public Integer getWriteFailCount() {
        return writeFailCount;
    }

    public void setWriteFailCount(Integer writeFailCount) {
        this.writeFailCount = writeFailCount;
    }
}
