/*
 * Carries one scale's transmission state: its identity, result codes and text, progress and
 * counts. The TaskTransLogDetail constructor copies every field from a detail entity at one
 * moment. TransStatusBean builds one of these per detail and keys it by scaleId, or by scaleIp
 * when scaleId is null. The no-argument constructor leaves all fields null.
 */
package com.mt.mtstar.domain.jms;

import com.mt.mtstar.domain.entity.TaskTransLogDetail;

import java.io.Serializable;

/** Transmission state of one scale. */
public class TransScaleStatusBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String scaleId;
    private String scaleIp;
    private Integer result;
    private Integer resultDetail;
    private String resultText;
    /**
     * An Integer taken as is; no range is enforced here.
     */
    private Integer progress;
    private Integer totalCount;
    /**
     * okCount and ngCount are copied, not checked against totalCount; a detail reading total 10,
     * ok 7 and ng 2 passes through unchanged.
     */
    private Integer okCount;
    private Integer ngCount;

    public TransScaleStatusBean() {}

    public TransScaleStatusBean(TaskTransLogDetail detail) {
        // Uses the scale's id when the detail links a scale; otherwise scaleId is null and scaleIp
        // becomes the only identity, which TransStatusBean then uses as the map key.
        this.scaleId = detail.getScale() == null ? null : detail.getScale().getId();
        this.scaleIp = detail.getScaleIp();
        this.result = detail.getResult();
        this.resultDetail = detail.getResultDetail();
        this.resultText = detail.getResultText();
        this.progress = detail.getProgress();
        this.totalCount = detail.getTotalCount();
        this.okCount = detail.getOkCount();
        this.ngCount = detail.getNgCount();
    }

    public String getScaleId() {
        return scaleId;
    }

    public void setScaleId(String scaleId) {
        this.scaleId = scaleId;
    }

    public String getScaleIp() {
        return scaleIp;
    }

    public void setScaleIp(String scaleIp) {
        this.scaleIp = scaleIp;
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

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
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
}
