package com.mt.mtstar.task.group.retry;

import java.util.Map;

/**
 * What a group task does once a subtask has failed past its retry limits; looked up in
 * retryThresholdStrategyMap by the subtask result's retry strategy key.
 */
public interface RetryThresholdStrategy {
    /**
     * Which keys param holds depends on the strategy that reads it.
     */
    void operate(Map<String, Object> param);
}
