/*
 * Bundles what one transmitter call needs: the transmission, its log, the current content, the
 * target scales, a detail map and an import-info map, all set from outside. No field has a
 * default, so a transmitter reads null for anything the caller did not set.
 */
package com.mt.mtstar.task.group.scaletrans.bean;

import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.business.ImportInfoDto;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.entity.TaskTransmission;

import java.util.List;
import java.util.Map;

/** One content to send, delete or retrieve, with its log and its target scales. */
public class TransmitterParam {
    private TaskTransmission trans;
    private TaskTransLog log;
    private ContentInfoDto currentContent;
    /**
     * Handed in through the setter rather than created here, so one detail map can be shared with
     * another holder, and it is null until set.
     */
    private Map<String, TaskTransLogDetail> logDetailMap;
    private List<Scale> targetScaleList;
    /**
     * Null until setImportInfoMap is called; the string keys are used as the caller gives them.
     */
    private Map<String, ImportInfoDto> importInfoMap;

    public TaskTransmission getTrans() {
        return trans;
    }

    public void setTrans(TaskTransmission trans) {
        this.trans = trans;
    }

    public TaskTransLog getLog() {
        return log;
    }

    public void setLog(TaskTransLog log) {
        this.log = log;
    }

    public ContentInfoDto getCurrentContent() {
        return currentContent;
    }

    public void setCurrentContent(ContentInfoDto currentContent) {
        this.currentContent = currentContent;
    }

    public Map<String, TaskTransLogDetail> getLogDetailMap() {
        return logDetailMap;
    }

    public void setLogDetailMap(Map<String, TaskTransLogDetail> logDetailMap) {
        this.logDetailMap = logDetailMap;
    }

    public List<Scale> getTargetScaleList() {
        return targetScaleList;
    }

    public void setTargetScaleList(List<Scale> targetScaleList) {
        this.targetScaleList = targetScaleList;
    }

    public Map<String, ImportInfoDto> getImportInfoMap() {
        return importInfoMap;
    }

    public void setImportInfoMap(Map<String, ImportInfoDto> importInfoMap) {
        this.importInfoMap = importInfoMap;
    }
}
