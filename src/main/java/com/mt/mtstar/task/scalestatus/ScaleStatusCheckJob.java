/*
 * A Quartz job that checks the online status of monitored scales and publishes the ones that
 * change. It lists the scales in the default monitor folder, narrowed to the sub-task IDs of the
 * task named by taskId if there are any, and runs the checker on them. It passes the results and
 * the first-run flag to the updater, marks the checker as run, and sends the updated scales over
 * JMS. DisallowConcurrentExecution stops two runs of the same job detail from overlapping.
 */
package com.mt.mtstar.task.scalestatus;

import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.filter.ScaleFilter;
import com.mt.mtstar.domain.jms.ScaleUpdatedBean;
import com.mt.mtstar.service.device.ScaleOnlineLogService;
import com.mt.mtstar.service.device.ScaleService;
import com.mt.mtstar.service.task.TaskService;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

@DisallowConcurrentExecution
public class ScaleStatusCheckJob implements Job {

    private static final Logger logger = LoggerFactory.getLogger(ScaleStatusCheckJob.class);

    /**
     * Set through setTaskId. While it is empty, every run stops at the first check.
     */
    private String taskId;

    @Resource
    private ScaleService scaleService;
    @Resource
    private ScaleOnlineLogService scaleOnlineLogService;
    @Resource
    private TaskService taskService;
    @Resource
    private ScaleStatusChecker scaleStatusChecker;
    @Resource
    private ScaleStatusCheckUpdater scaleStatusCheckUpdater;
    @Resource
    private JmsSender jmsSender;

    public void execute(JobExecutionContext context) throws JobExecutionException {
        logger.debug("BEGIN job");
        try {
            if(StringUtils.isEmpty(taskId)){
                logger.error("Empty task id. Scale status check job is terminated.");
                return;
            }

            ScaleFilter filter = ScaleFilter.buildMonitorFromDefaultFolder();

            Task task = taskService.find(taskId);
            // subTasks is a comma-delimited list of scale IDs; for example, "3,7" limits the
            // filter to ids "3" and "7". A missing task or empty subTasks leaves every scale in
            // the folder.
            if(task != null && !StringUtils.isEmpty(task.getSubTasks())){
                String[] idArray = StringUtils.commaDelimitedListToStringArray(task.getSubTasks());
                filter.addWithin("id", idArray);
            }

            List<Scale> scales = scaleService.list(filter, null);
            if(scales.size() == 0){
                logger.debug("No scales need status check.");
                // Marked as run even when there is nothing to check, so the first-run flag is
                // cleared.
                scaleStatusChecker.setRunned();
                return;
            }

            Map<String, ScaleStatusBean> resultMap = scaleStatusChecker.checkStatus(scales);
            if(resultMap.isEmpty()){
                logger.error("No scale status results found.");
                // Returns without setRunned, so the next run still counts as the first one.
                return;
            }

            // The flag is read before setRunned, so only the first successful update sees true.
            List<Scale> scalesToUpdateList = scaleStatusCheckUpdater.updateScaleStatus(resultMap, scaleStatusChecker.isFirstRun());

            scaleStatusChecker.setRunned();

            jmsSender.sendScaleUpdated(new ScaleUpdatedBean(scalesToUpdateList));
        }catch (Exception t) {
            logger.error("Exception while executing scale status check job.", t);
        }
        logger.debug("END job");
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

}
