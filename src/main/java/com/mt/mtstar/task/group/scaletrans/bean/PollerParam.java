/*
 * Holds what repeated polls of one content share: the log and its details, the retrieve target and
 * the last progress seen. It also keeps a flag that reports a progress change only once.
 */
package com.mt.mtstar.task.group.scaletrans.bean;

import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;

import java.util.Map;

/** The running content a poll asks about, and the progress the polls have seen. */
public class PollerParam {
    private TaskTransLog log;
    private Map<String, TaskTransLogDetail> logDetailMap;
    private RetrieveParam retrieveParam;
    /**
     * setProgress leaves progressChanged alone, so a caller that wants the change reported must
     * also set the flag.
     */
    private int progress;
    private boolean progressChanged;

    public TaskTransLog getLog() {
        return log;
    }

    public void setLog(TaskTransLog log) {
        this.log = log;
    }

    public Map<String, TaskTransLogDetail> getLogDetailMap() {
        return logDetailMap;
    }

    public void setLogDetailMap(Map<String, TaskTransLogDetail> logDetailMap) {
        this.logDetailMap = logDetailMap;
    }

    public RetrieveParam getRetrieveParam() {
        return retrieveParam;
    }

    public void setRetrieveParam(RetrieveParam retrieveParam) {
        this.retrieveParam = retrieveParam;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** Whether the progress changed since the last call: reading the flag clears it. */
    public boolean isProgressChanged() {
        // Example: after setProgressChanged(true), the first call returns true and the next
        // returns false until the flag is set again.
        boolean changed = progressChanged;
        progressChanged = false;
        return changed;
    }

    public void setProgressChanged(boolean progressChanged) {
        this.progressChanged = progressChanged;
    }
}
