package com.mt.mtstar.task.group.scaletrans.bean;

import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.scaleproxy.Devices;

import java.util.ArrayList;
import java.util.List;

/**
 * One store's part of a send: the scales to put in the task, or a result when the store ended
 * early, and the scales already settled.
 */
public class StoreSendResult {
    /**
     * Filled by TransResultHandler.storeSucceed and storeFail, since there are no setters.
     */
    private final List<Scale> successfulScaleList = new ArrayList<>();
    private final List<String> failedScaleIdList = new ArrayList<>();
    /**
     * Zero until set.
     */
    private int dataCount;
    /**
     * Stays null unless the store ended early. storeSucceed and storeFail set it together with
     * resultDetail.
     */
    private Integer result;
    private Integer resultDetail;
    /**
     * The scales to put in the task; null until set.
     */
    private Devices xmlScales;

    /** The caller names the store this part is for; nothing reads it. */
    public StoreSendResult(Integer storeNo) {
    }

    public List<Scale> getSuccessfulScaleList() {
        return successfulScaleList;
    }

    public List<String> getFailedScaleIdList() {
        return failedScaleIdList;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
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

    public Devices getXmlScales() {
        return xmlScales;
    }

    public void setXmlScales(Devices xmlScales) {
        this.xmlScales = xmlScales;
    }
}
