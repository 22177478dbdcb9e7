/*
 * Keeps the file watchers by task id in one eagerly built singleton over a ConcurrentHashMap, so
 * threads can add, find and remove them without extra locking.
 */
package com.mt.mtstar.task.filewatcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The running file watchers by task id. */
public final class FileWatcherMap {
    private static final FileWatcherMap INSTANCE = new FileWatcherMap();
    private final Map<String, FileWatcher> watchers = new ConcurrentHashMap<>();

    private FileWatcherMap() {}

    public static FileWatcherMap getInstance() {
        return INSTANCE;
    }

    public FileWatcher getFileWatcher(String taskId) {
        // Null when no watcher is registered for the task id.
        return watchers.get(taskId);
    }

    public void addFileWatcher(String taskId, FileWatcher fileWatcher) {
        // A second add for the same task id replaces the earlier watcher without stopping it.
        watchers.put(taskId, fileWatcher);
    }

    public void removeFileWatcher(String taskId) {
        watchers.remove(taskId);
    }
}
