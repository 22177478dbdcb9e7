package com.mt.mtstar.task.filewatcher;

import com.mt.mtstar.domain.jms.TaskHeader;
import com.mt.mtstar.task.scheduler.TaskScheduler;

/** Starts and stops the file watchers of file-change tasks. */
public interface FileWatcherManager {
    void createFileWatcher(TaskHeader taskHeader, TaskScheduler taskScheduler);

    void removeFileWatcher(String taskId);
}
