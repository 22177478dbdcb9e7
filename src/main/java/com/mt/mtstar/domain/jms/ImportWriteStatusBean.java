/*
 * Records one import type's write outcome: result codes as nullable Integers and success counts as
 * primitive ints that default to 0.
 */
package com.mt.mtstar.domain.jms;

import java.io.Serializable;

/** Write result of one imported data type. */
public class ImportWriteStatusBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String importType;
    private Integer result;
    private Integer resultDetail;
    /**
     * Counts start at 0, not null, so a type that wrote nothing and a type whose counts were never
     * set look the same.
     */
    private int writeSuccessCount;
    /**
     * Kept separate from writeSuccessCount; nothing here adds the two, so a reader who wants all
     * affected rows must sum them itself.
     */
    private int writeDeleteSuccessCount;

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

    public int getWriteSuccessCount() {
        return writeSuccessCount;
    }

    public void setWriteSuccessCount(int writeSuccessCount) {
        this.writeSuccessCount = writeSuccessCount;
    }

    public int getWriteDeleteSuccessCount() {
        return writeDeleteSuccessCount;
    }

    public void setWriteDeleteSuccessCount(int writeDeleteSuccessCount) {
        this.writeDeleteSuccessCount = writeDeleteSuccessCount;
    }
}
