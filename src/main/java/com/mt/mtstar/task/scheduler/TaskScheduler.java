package com.mt.mtstar.task.scheduler;

import com.mt.mtstar.domain.jms.TaskHeader;

/**
 * Schedules, changes, stops or runs at once what a TaskHeader names (its action: 0 add, 1 update,
 * 2 stop, 3 run now).
 */
public interface TaskScheduler {
    /**
     * The header may be changed in place: QuartzWrapperTaskScheduler fills its fields from the
     * stored task.
     */
    void schedule(TaskHeader taskHeader);
}
