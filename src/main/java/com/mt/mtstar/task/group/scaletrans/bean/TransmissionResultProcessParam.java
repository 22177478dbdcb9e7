/*
 * Holds everything needed to finish one content: the content, its iterator, log, subtask result,
 * retry list and exec bean, plus a detail map keyed by string and a flag for an empty set of
 * target scales. Each value is set from outside through a setter, except the detail map, which is
 * created here and only ever filled through its getter.
 */
package com.mt.mtstar.task.group.scaletrans.bean;

import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.task.group.scaletrans.ContentIterator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What is needed to record the end of one content; the details keep the scales' order. */
public class TransmissionResultProcessParam {
    private ContentInfoDto currentContent;
    private ContentIterator iterator;
    private TaskTransLog log;
    private SubTaskResultDto result;
    private List<ContentInfoDto> retryContentList;
    private TaskExecBean taskExecBean;
    /**
     * Final and without a setter, so callers add entries to the map the getter returns; as a
     * LinkedHashMap, a repeated key replaces the value but keeps the key's first position.
     */
    private final Map<String, TaskTransLogDetail> logDetailMap = new LinkedHashMap<>();
    /**
     * Starts as false until setEmptyTargetScales is called.
     */
    private boolean emptyTargetScales;

    public ContentInfoDto getCurrentContent() {
        return currentContent;
    }

    public void setCurrentContent(ContentInfoDto currentContent) {
        this.currentContent = currentContent;
    }

    public ContentIterator getIterator() {
        return iterator;
    }

    public void setIterator(ContentIterator iterator) {
        this.iterator = iterator;
    }

    public TaskTransLog getLog() {
        return log;
    }

    public void setLog(TaskTransLog log) {
        this.log = log;
    }

    public SubTaskResultDto getResult() {
        return result;
    }

    public void setResult(SubTaskResultDto result) {
        this.result = result;
    }

    public List<ContentInfoDto> getRetryContentList() {
        return retryContentList;
    }

    public void setRetryContentList(List<ContentInfoDto> retryContentList) {
        this.retryContentList = retryContentList;
    }

    public TaskExecBean getTaskExecBean() {
        return taskExecBean;
    }

    public void setTaskExecBean(TaskExecBean taskExecBean) {
        this.taskExecBean = taskExecBean;
    }

    /**
     * Returns the live map, not a copy, so entries a caller adds are seen by anyone holding this
     * object.
     */
    public Map<String, TaskTransLogDetail> getLogDetailMap() {
        return logDetailMap;
    }

    public boolean isEmptyTargetScales() {
        return emptyTargetScales;
    }

    public void setEmptyTargetScales(boolean emptyTargetScales) {
        this.emptyTargetScales = emptyTargetScales;
    }
}
