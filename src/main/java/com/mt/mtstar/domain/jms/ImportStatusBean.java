/*
 * Accumulates the state of one import for reporting: overall result codes, parse-phase counts and
 * progress, a list of parse messages, and write-phase progress, counts and per-type write results.
 * Parse counts are primitive ints that start at 0, while write progress and counts are Integers
 * that stay null until set, so a null tells a reader that writing has not reported yet. No method
 * derives one value from another; the producer sets each count, list and progress value
 * separately.
 */
package com.mt.mtstar.domain.jms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Progress and result of an import; write values stay null until set. */
public class ImportStatusBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private Integer result;
    private Integer resultDetail;
    /**
     * totalCount is not checked against parseSuccessCount plus parseFailCount; for 10 rows with 8
     * parsed and 2 failed, the sender must set all three itself.
     */
    private int totalCount;
    private int parseSuccessCount;
    private int parseFailCount;
    private Integer parseProgress;
    /**
     * Both lists start empty and non-null and are returned directly, so callers append to them in
     * place; their setters replace the list outright.
     */
    private List<ImportParseStatusBean> parseStatusList = new ArrayList<>();
    private List<ImportWriteStatusBean> writeStatusList = new ArrayList<>();
    private Integer writeProgress;
    /**
     * Whole-import totals, kept apart from the per-type counts in writeStatusList and not summed
     * from them here.
     */
    private Integer writeSuccessCount;
    private Integer writeDeleteSuccessCount;
    private Integer writeFailCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getParseSuccessCount() {
        return parseSuccessCount;
    }

    public void setParseSuccessCount(int parseSuccessCount) {
        this.parseSuccessCount = parseSuccessCount;
    }

    public int getParseFailCount() {
        return parseFailCount;
    }

    public void setParseFailCount(int parseFailCount) {
        this.parseFailCount = parseFailCount;
    }

    public Integer getParseProgress() {
        return parseProgress;
    }

    public void setParseProgress(Integer parseProgress) {
        this.parseProgress = parseProgress;
    }

    public List<ImportParseStatusBean> getParseStatusList() {
        return parseStatusList;
    }

    public void setParseStatusList(List<ImportParseStatusBean> parseStatusList) {
        this.parseStatusList = parseStatusList;
    }

    public List<ImportWriteStatusBean> getWriteStatusList() {
        return writeStatusList;
    }

    public void setWriteStatusList(List<ImportWriteStatusBean> writeStatusList) {
        this.writeStatusList = writeStatusList;
    }

    public Integer getWriteProgress() {
        return writeProgress;
    }

    public void setWriteProgress(Integer writeProgress) {
        this.writeProgress = writeProgress;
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
}
