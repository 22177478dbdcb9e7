/*
 * Carries an export's id, result codes, split and parse progress, and a list of per-item parse
 * results as a serializable status message. Every field is set through plain setters with no
 * checks, so which values are present, and when, is up to the sender.
 */
package com.mt.mtstar.domain.jms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Progress and result of an export; progress values stay null until set. */
public class ExportStatusBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private Integer result;
    private Integer resultDetail;
    private Integer splitProgress;
    private Integer parseProgress;
    /**
     * Starts as an empty list rather than null, so callers can add to getParseResultList() at
     * once; setParseResultList(null) would remove that guarantee.
     */
    private List<ExportParseStatusBean> parseResultList = new ArrayList<>();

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

    public Integer getSplitProgress() {
        return splitProgress;
    }

    public void setSplitProgress(Integer splitProgress) {
        this.splitProgress = splitProgress;
    }

    public Integer getParseProgress() {
        return parseProgress;
    }

    public void setParseProgress(Integer parseProgress) {
        this.parseProgress = parseProgress;
    }

    public List<ExportParseStatusBean> getParseResultList() {
        return parseResultList;
    }

    public void setParseResultList(List<ExportParseStatusBean> parseResultList) {
        this.parseResultList = parseResultList;
    }
}
