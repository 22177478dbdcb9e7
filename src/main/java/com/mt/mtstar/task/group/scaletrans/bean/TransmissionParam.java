/*
 * Carries the state of one transmission subtask run as it moves from content to content, so each
 * step reads and updates one object instead of passing many arguments. It only holds references:
 * setters replace them, and lists and maps set here are shared with whoever set them, so additions
 * are seen by every holder. All fields are null until set.
 */
package com.mt.mtstar.task.group.scaletrans.bean;

import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.business.ImportInfoDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.TaskTransmission;
import com.mt.mtstar.domain.entity.TransExec;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.task.group.scaletrans.ContentIterator;

import java.util.List;
import java.util.Map;

/** The state of one transmission subtask run, handed from content to content. */
public class TransmissionParam {
    /**
     * A boxed Integer that is null until set, so unboxing it before setRetryCount is called throws
     * NullPointerException.
     */
    private Integer retryCount;
    private TaskExecBean taskExecBean;
    private Map<String, ImportInfoDto> importInfoMap;
    private SubTaskResultDto result;
    private TaskTransmission trans;
    /**
     * TransResultHandler.fail appends failed ids to the list it is given, and
     * DisableFailedScalesStrategy reads a list under a key of this same name; a list must be set
     * here before anything is appended.
     */
    private List<String> failedScaleIdList;
    private List<ContentInfoDto> retryContentList;
    private TransExec transExec;
    /**
     * When this is a NormalContentIterator, calling first() again restarts from the first content.
     */
    private ContentIterator iterator;
    private ContentInfoDto currentContent;
    private List<Scale> targetScaleList;

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public TaskExecBean getTaskExecBean() {
        return taskExecBean;
    }

    public void setTaskExecBean(TaskExecBean taskExecBean) {
        this.taskExecBean = taskExecBean;
    }

    public Map<String, ImportInfoDto> getImportInfoMap() {
        return importInfoMap;
    }

    public void setImportInfoMap(Map<String, ImportInfoDto> importInfoMap) {
        this.importInfoMap = importInfoMap;
    }

    public SubTaskResultDto getResult() {
        return result;
    }

    public void setResult(SubTaskResultDto result) {
        this.result = result;
    }

    public TaskTransmission getTrans() {
        return trans;
    }

    public void setTrans(TaskTransmission trans) {
        this.trans = trans;
    }

    public List<String> getFailedScaleIdList() {
        return failedScaleIdList;
    }

    public void setFailedScaleIdList(List<String> failedScaleIdList) {
        this.failedScaleIdList = failedScaleIdList;
    }

    public List<ContentInfoDto> getRetryContentList() {
        return retryContentList;
    }

    public void setRetryContentList(List<ContentInfoDto> retryContentList) {
        this.retryContentList = retryContentList;
    }

    public TransExec getTransExec() {
        return transExec;
    }

    public void setTransExec(TransExec transExec) {
        this.transExec = transExec;
    }

    public ContentIterator getIterator() {
        return iterator;
    }

    public void setIterator(ContentIterator iterator) {
        this.iterator = iterator;
    }

    public ContentInfoDto getCurrentContent() {
        return currentContent;
    }

    public void setCurrentContent(ContentInfoDto currentContent) {
        this.currentContent = currentContent;
    }

    public List<Scale> getTargetScaleList() {
        return targetScaleList;
    }

    public void setTargetScaleList(List<Scale> targetScaleList) {
        this.targetScaleList = targetScaleList;
    }
}
