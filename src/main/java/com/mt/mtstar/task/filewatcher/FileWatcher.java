package com.mt.mtstar.task.filewatcher;

import java.util.Date;

/** Watches the source file of a file-change task; its version is the file's last change. */
public interface FileWatcher {
    void start();

    void stop();

    Date getFileVersion();
}
