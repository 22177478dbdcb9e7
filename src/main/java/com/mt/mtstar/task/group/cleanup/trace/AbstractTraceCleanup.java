/*
 * Holds the progress weights shared by the trace cleanup steps, plus a helper that stores a
 * progress value in the task exec bean and sends it over JMS when a bean has been set.
 */
package com.mt.mtstar.task.group.cleanup.trace;

import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.jms.TaskExecBean;

import javax.annotation.Resource;

public class AbstractTraceCleanup {
    /**
     * The five step weights add up to 100 (25+20+10+25+20), so progress that adds them in turn
     * ends at 100.
     */
    public static final int SYNC_NATIONAL_CODE_PERCENT = 25;

    public static final int SYNC_TRACE_CHAIN_PERCENT = 20;

    public static final int REMOVE_DUPLICATED_LOT_NO = 10;

    public static final int RESORT_PERCENT = 25;

    public static final int CHECK_EXPIRED_DATE_PERCENT = 20;

    protected TaskExecBean taskExecBean;

    @Resource
    private JmsSender jmsSender;

    public void setTaskExecBean(TaskExecBean taskExecBean) {
        this.taskExecBean = taskExecBean;
    }

    protected void sendProgress(int progress) {
        // 非计划任务没有执行信息，不发送进度
        if (this.taskExecBean == null) {
            return;
        }
        this.taskExecBean.setProgress(progress);
        jmsSender.sendTaskExecUpdated(this.taskExecBean);
    }
}
