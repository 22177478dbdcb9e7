package com.mt.mtstar.domain.business;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Ids of the tasks whose running export was asked to stop (written by a JMS listener). */
public final class ExportCancelTaskSet {
    /**
     * Concurrent set: the listener adds ids while exports check and remove them.
     */
    private static final Set<String> TASK_IDS = ConcurrentHashMap.newKeySet();

    private ExportCancelTaskSet() {}

    public static void cancel(String taskId) {
        // A null id throws, because the concurrent set rejects null.
        TASK_IDS.add(taskId);
    }

    public static boolean isCancelled(String taskId) {
        return taskId != null && TASK_IDS.contains(taskId);
    }

    /**
     * Returns true only when a cancel was pending, so checking and clearing happen in one step.
     */
    public static boolean tryRemove(String taskId) {
        return taskId != null && TASK_IDS.remove(taskId);
    }
}
