package com.mt.mtstar.task.group.scaletrans;

import java.util.List;

/**
 * Pushes the scale list to ScaleKey (all enabled scales of folder 0 when scaleIdList is null).
 */
public interface ScalesSyncToScaleKeyManager {
    /**
     * This may throw any Throwable, so callers have to catch Throwable, not just Exception.
     */
    void sync(List<String> scaleIdList, boolean isDelete) throws Throwable;
}
