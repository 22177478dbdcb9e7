/*
 * Trace cleanup steps for one folder. setTaskExecBean supplies the target for progress messages
 * sent during a run.
 */
package com.mt.mtstar.task.group.cleanup.trace;

import com.mt.mtstar.domain.jms.TaskExecBean;

public interface TraceCleanup {
    void setTaskExecBean(TaskExecBean taskExecBean);

    void syncNationalCode(int folderNo);

    void syncTraceChain(int folderNo);

    void resort(int folderNo, int groupSize, int sortRule);

    void checkExpiredDate(int folderNo);

    void removeDuplicatedLotNum(int folderNo);
}
