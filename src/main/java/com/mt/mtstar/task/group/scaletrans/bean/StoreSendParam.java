/*
 * Collects everything needed to send one content to one store's scales. The store number is fixed
 * at construction. The target scale list and the detail map start empty and are filled through
 * their getters, since they have no setters. Every other field stays null or false until its
 * setter is called.
 */
package com.mt.mtstar.task.group.scaletrans.bean;

import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.entity.TaskTransmission;
import com.mt.mtstar.domain.filter.CommonFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The part of a send that goes to the scales of one store. */
public class StoreSendParam {
    private final Integer storeNo;
    /**
     * Final and never replaced, so a reference a caller keeps stays the same list this object
     * reports.
     */
    private final List<Scale> targetScaleList = new ArrayList<>();
    /**
     * A HashMap, so when it is handed to TransResultHandler the settled scales come out in hash
     * order, not in the order the details were put in.
     */
    private final Map<String, TaskTransLogDetail> logDetailMap = new HashMap<>();
    private CommonFilter dataFilter;
    private DataDeleteWrapperBean xmlDataToDelWrapper;
    private Set<String> fields;
    private String xmlTaskId;
    private String dataTypeResourceName;
    private TaskTransmission trans;
    private ContentInfoDto currentContent;
    private boolean byDept;
    private boolean byCat;
    private boolean clear;
    /**
     * The four flags default to false, so a send that is never configured has none of these
     * options on.
     */
    private boolean shouldUseCommonDataFile;

    /**
     * storeNo may be null; nothing here checks it.
     */
    public StoreSendParam(Integer storeNo) {
        this.storeNo = storeNo;
    }

    public Integer getStoreNo() {
        return storeNo;
    }

    public List<Scale> getTargetScaleList() {
        return targetScaleList;
    }

    public Map<String, TaskTransLogDetail> getLogDetailMap() {
        return logDetailMap;
    }

    public CommonFilter getDataFilter() {
        return dataFilter;
    }

    public void setDataFilter(CommonFilter dataFilter) {
        this.dataFilter = dataFilter;
    }

    public DataDeleteWrapperBean getXmlDataToDelWrapper() {
        return xmlDataToDelWrapper;
    }

    public void setXmlDataToDelWrapper(DataDeleteWrapperBean xmlDataToDelWrapper) {
        this.xmlDataToDelWrapper = xmlDataToDelWrapper;
    }

    public Set<String> getFields() {
        return fields;
    }

    public void setFields(Set<String> fields) {
        this.fields = fields;
    }

    public String getXmlTaskId() {
        return xmlTaskId;
    }

    public void setXmlTaskId(String xmlTaskId) {
        this.xmlTaskId = xmlTaskId;
    }

    public String getDataTypeResourceName() {
        return dataTypeResourceName;
    }

    public void setDataTypeResourceName(String dataTypeResourceName) {
        this.dataTypeResourceName = dataTypeResourceName;
    }

    public TaskTransmission getTrans() {
        return trans;
    }

    public void setTrans(TaskTransmission trans) {
        this.trans = trans;
    }

    public ContentInfoDto getCurrentContent() {
        return currentContent;
    }

    public void setCurrentContent(ContentInfoDto currentContent) {
        this.currentContent = currentContent;
    }

    public boolean isByDept() {
        return byDept;
    }

    public void setByDept(boolean byDept) {
        this.byDept = byDept;
    }

    public boolean isByCat() {
        return byCat;
    }

    public void setByCat(boolean byCat) {
        this.byCat = byCat;
    }

    public boolean isClear() {
        return clear;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }

    public boolean isShouldUseCommonDataFile() {
        return shouldUseCommonDataFile;
    }

    public void setShouldUseCommonDataFile(boolean shouldUseCommonDataFile) {
        this.shouldUseCommonDataFile = shouldUseCommonDataFile;
    }
}
