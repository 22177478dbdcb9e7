/*
 * Builds one content's transmission status from a TaskTransLog and its detail rows, turning each
 * detail into a TransScaleStatusBean stored in an insertion-ordered map. The no-argument
 * constructor gives an empty map and null header fields.
 */
package com.mt.mtstar.domain.jms;

import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Transmission state of one content (a TaskTransLog) with its scales, keyed by scale id. */
public class TransStatusBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String contentType;
    private Integer transType;
    private Integer result;
    private Integer resultDetail;
    /**
     * LinkedHashMap keeps the order in which the details were iterated, so readers see the scales
     * in that order.
     */
    private Map<String, TransScaleStatusBean> scales = new LinkedHashMap<>();

    public TransStatusBean() {}

    public TransStatusBean(TaskTransLog log, Collection<TaskTransLogDetail> details) {
        this.id = log.getId();
        this.contentType = log.getContentType();
        this.transType = log.getTransType();
        this.result = log.getResult();
        this.resultDetail = log.getResultDetail();
        for (TaskTransLogDetail detail : details) {
            TransScaleStatusBean bean = new TransScaleStatusBean(detail);
            // The key is scaleId, or scaleIp when the id is null: a detail for scale "s1" and an
            // unlinked detail with IP string x give the keys "s1" and x. Two details with the same
            // key keep only the later bean, in the first one's position; when both id and IP are
            // null, the key is a single null key.
            scales.put(bean.getScaleId() != null ? bean.getScaleId() : bean.getScaleIp(), bean);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Integer getTransType() {
        return transType;
    }

    public void setTransType(Integer transType) {
        this.transType = transType;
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

    public Map<String, TransScaleStatusBean> getScales() {
        return scales;
    }

    public void setScales(Map<String, TransScaleStatusBean> scales) {
        this.scales = scales;
    }
}
