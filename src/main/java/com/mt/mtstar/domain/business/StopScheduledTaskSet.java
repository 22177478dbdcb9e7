package com.mt.mtstar.domain.business;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Ids of the tasks stopped through a STOP operation; an ADD/START takes a task out again. */
public final class StopScheduledTaskSet {
    private static final Set<String> TASK_IDS = ConcurrentHashMap.newKeySet();

    private StopScheduledTaskSet() {}

    public static void stopTask(String taskId) {
        // There is no null check here; a null id throws in this method and in removeTask.
        TASK_IDS.add(taskId);
    }

    public static void removeTask(String taskId) {
        // Removing an id that is not in the set does nothing.
        TASK_IDS.remove(taskId);
    }
}
