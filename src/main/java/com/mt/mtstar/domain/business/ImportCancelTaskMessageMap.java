/*
 * A process-wide singleton holding one concurrent map, which cancel requesters write into and
 * running imports read.
 */
package com.mt.mtstar.domain.business;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Cancel requests for running imports: task id to true when the import must stop. */
public final class ImportCancelTaskMessageMap {
    private static final ImportCancelTaskMessageMap INSTANCE = new ImportCancelTaskMessageMap();

    /**
     * The getter returns this map live, so callers put and read entries directly;
     * ConcurrentHashMap rejects null keys and values.
     */
    private final Map<String, Boolean> cancelTaskMessageMap = new ConcurrentHashMap<>();

    private ImportCancelTaskMessageMap() {}

    public static ImportCancelTaskMessageMap getInstance() {
        return INSTANCE;
    }

    public Map<String, Boolean> getCancelTaskMessageMap() {
        return cancelTaskMessageMap;
    }

    public void remove(String taskId) {
        // The null check matters because ConcurrentHashMap.remove throws on a null key.
        if (taskId != null) {
            cancelTaskMessageMap.remove(taskId);
        }
    }
}
