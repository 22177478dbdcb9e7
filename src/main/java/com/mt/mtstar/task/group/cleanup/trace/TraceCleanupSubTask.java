/*
 * Runs one trace cleanup subtask. It loads the TaskTraceCleanup settings for the subtask id, then
 * picks the private or public cleanup component. It runs the enabled steps in a fixed order:
 * national code (private only), trace chain, duplicate lots, resort, then expired date. Scheduled
 * runs also write start and end log details and send cumulative progress through the exec bean.
 * Any exception ends the run with a FAILED result.
 */
package com.mt.mtstar.task.group.cleanup.trace;

import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.GroupTaskLogDetailBuilder;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.TaskTraceCleanup;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.task.TaskTraceCleanupService;
import com.mt.mtstar.task.group.SubTask;

import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TraceCleanupSubTask implements SubTask {
    private static final Logger logger = LoggerFactory.getLogger(TraceCleanupSubTask.class);

    @Resource
    private TaskTraceCleanupService taskTraceCleanupService;
    @Resource
    private GroupTaskLogDetailService groupTaskLogDetailService;
    @Resource
    private PrivateTraceCleanup privateTraceCleanup;
    @Resource
    private PublicTraceCleanup publicTraceCleanup;
    @Resource
    private JmsSender jmsSender;

    @Override
    public SubTaskResultDto execute(Map<String, Object> context) {
        final SubTaskDto subTask = (SubTaskDto) context.get("subTaskInfo");
        Short isScheduled = (Short) context.get("isScheduled");
        TaskExecBean taskExecBean = null;
        // Only scheduled runs carry an exec bean. For other runs it stays null, which silences
        // both this class's progress messages and the cleanup component's.
        if (OnOffEnum.ON.value().equals(isScheduled)) {
            taskExecBean = (TaskExecBean) context.get("execBean");
        }
        String taskExecId = (String) context.get("taskExecId");

        SubTaskResultDto result = new SubTaskResultDto();
        try {
            if (OnOffEnum.ON.value().equals(isScheduled)) {
                // Start and end log details are written only for scheduled runs.
                groupTaskLogDetailService.create(GroupTaskLogDetailBuilder.createStartDetail(taskExecId, GroupTaskLogSubTaskTypeEnum.TRACE_CLEANUP, new Date()));
            }

            TaskTraceCleanup taskTraceCleanup = taskTraceCleanupService.find(subTask.getId());
            int folderNo = taskTraceCleanup.getFolderNo();

            TraceCleanup traceCleanup;
            if (OnOffEnum.ON.value().equals(taskTraceCleanup.getIsPrivateTrace())) {
                traceCleanup = privateTraceCleanup;
                // The cleanup components are shared beans, so the exec bean is set before any
                // step. Passing null for an unscheduled run also clears a bean left by an earlier
                // run.
                traceCleanup.setTaskExecBean(taskExecBean);
                if (OnOffEnum.ON.value().equals(taskTraceCleanup.getIsSynNationalCode())) {
                    traceCleanup.syncNationalCode(folderNo);
                }
            } else {
                traceCleanup = publicTraceCleanup;
                traceCleanup.setTaskExecBean(taskExecBean);
            }

            // Progress advances by each step's weight whether or not that step is enabled, giving
            // 25, 45, 55, 80 and 100.
            int progress = AbstractTraceCleanup.SYNC_NATIONAL_CODE_PERCENT;
            sendProgress(taskExecBean, progress);

            if (OnOffEnum.ON.value().equals(taskTraceCleanup.getIsSynTraceChain())) {
                traceCleanup.syncTraceChain(folderNo);
            }
            progress += AbstractTraceCleanup.SYNC_TRACE_CHAIN_PERCENT;
            sendProgress(taskExecBean, progress);

            if (OnOffEnum.ON.value().equals(taskTraceCleanup.getIsRemoveDuplicated())) {
                traceCleanup.removeDuplicatedLotNum(folderNo);
            }
            progress += AbstractTraceCleanup.REMOVE_DUPLICATED_LOT_NO;
            sendProgress(taskExecBean, progress);

            if (OnOffEnum.ON.value().equals(taskTraceCleanup.getIsResort())) {
                // groupSize and sortRule come from the cleanup settings and are used only by the
                // resort step.
                traceCleanup.resort(folderNo, taskTraceCleanup.getGroupSize(), taskTraceCleanup.getSortRule());
            }
            progress += AbstractTraceCleanup.RESORT_PERCENT;
            sendProgress(taskExecBean, progress);

            if (OnOffEnum.ON.value().equals(taskTraceCleanup.getIsExpiredDateCheck())) {
                traceCleanup.checkExpiredDate(folderNo);
            }
            progress += AbstractTraceCleanup.CHECK_EXPIRED_DATE_PERCENT;
            sendProgress(taskExecBean, progress);

            result.setResult(TaskResultEnum.SUCCESSFUL.value());
            if (OnOffEnum.ON.value().equals(isScheduled)) {
                groupTaskLogDetailService.create(GroupTaskLogDetailBuilder.createEndDetail(taskExecId, GroupTaskLogSubTaskTypeEnum.TRACE_CLEANUP, new Date(), result.getResult(), result.getResultDetail()));
            }
        } catch (Exception e) {
            // On failure, no end detail is written; the caller only gets the FAILED result, and
            // the log keeps the stack trace.
            logger.error("Exception while clean up trace info.", e);
            result.setResult(TaskResultEnum.FAILED.value());
        }

        return result;
    }

    /**
     * Matches the inherited sendProgress, but takes the bean as an argument because this class is
     * not a cleanup component.
     */
    private void sendProgress(TaskExecBean taskExecBean, int progress) {
        if (taskExecBean != null) {
            taskExecBean.setProgress(progress);
            jmsSender.sendTaskExecUpdated(taskExecBean);
        }
    }
}
