/*
 * Carries one subtask's outcome back to the group task exec: result codes, retry settings, import
 * records and a stoppedWithoutLog flag. The two collection fields are created once and exposed
 * live, so callers add to them instead of replacing them.
 */
package com.mt.mtstar.domain.business;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Result of one subtask run, with the retry settings the group task exec applies on failure. */
public class SubTaskResultDto {
    /**
     * Boxed, so null means no result was set yet.
     */
    private Integer result;
    private Integer resultDetail;
    /**
     * The retry fields are all boxed; null marks an unset value, which is distinct from 0.
     */
    private Integer retryInterval;
    private Integer retryCountLimit;
    private Integer retryDurationLimit;
    private String retryStrategyKey;
    /**
     * Final with no setter: the getter returns this live map, which starts empty; HashMap is not
     * synchronized.
     */
    private final Map<String, Object> retryThresholdStrategyParam = new HashMap<>();
    /**
     * Never null; callers append one ImportInfoDto per folder an import wrote, through the getter.
     */
    private final List<ImportInfoDto> importInfoList = new ArrayList<>();
    private boolean stoppedWithoutLog;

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

    public Integer getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(Integer retryInterval) {
        this.retryInterval = retryInterval;
    }

    public Integer getRetryCountLimit() {
        return retryCountLimit;
    }

    public void setRetryCountLimit(Integer retryCountLimit) {
        this.retryCountLimit = retryCountLimit;
    }

    public Integer getRetryDurationLimit() {
        return retryDurationLimit;
    }

    public void setRetryDurationLimit(Integer retryDurationLimit) {
        this.retryDurationLimit = retryDurationLimit;
    }

    public String getRetryStrategyKey() {
        return retryStrategyKey;
    }

    public void setRetryStrategyKey(String retryStrategyKey) {
        this.retryStrategyKey = retryStrategyKey;
    }

    public Map<String, Object> getRetryThresholdStrategyParam() {
        return retryThresholdStrategyParam;
    }

    public List<ImportInfoDto> getImportInfoList() {
        return importInfoList;
    }

    public boolean isStoppedWithoutLog() {
        return stoppedWithoutLog;
    }

    public void setStoppedWithoutLog(boolean stoppedWithoutLog) {
        this.stoppedWithoutLog = stoppedWithoutLog;
    }
}
