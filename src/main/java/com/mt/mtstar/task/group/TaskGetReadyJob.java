/*
 * Quartz job that moves a task execution into the READY state and hands it to the task scheduler
 * to be run as a group task. It reads its settings from its own fields and from the merged
 * JobDataMap keys taskVersion, taskHeader, triggerRepeatedStart and PrimaryTriggerKey. With
 * isTaskExec set, it resets an existing TaskExec for a retry or resume. Otherwise it checks a Task
 * and creates a fresh TaskExec, publishing the next execution time over JMS. Both paths end by
 * building a GROUP_TASK_EXECUTE header, which for fixed-delay intervals points back to this job's
 * trigger and job key.
 */
package com.mt.mtstar.task.group;

import com.mt.mtstar.common.constant.IntervalTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.ScheduleEndTypeEnum;
import com.mt.mtstar.common.constant.TaskExecModeEnum;
import com.mt.mtstar.common.constant.TaskStatusEnum;
import com.mt.mtstar.common.constant.TaskTriggerTypeEnum;
import com.mt.mtstar.common.constant.TaskTypeEnum;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.jms.TaskHeader;
import com.mt.mtstar.service.task.TaskExecService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.filewatcher.FileWatcher;
import com.mt.mtstar.task.filewatcher.FileWatcherMap;
import com.mt.mtstar.task.scheduler.QuartzWrapperTaskScheduler;
import com.mt.mtstar.task.scheduler.TaskScheduler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quartz never runs two instances of the same JobDetail at once, so firings of one task's ready
 * job are handled one after another.
 */
@DisallowConcurrentExecution
public class TaskGetReadyJob implements Job {
    private final static Logger logger = LoggerFactory.getLogger(TaskGetReadyJob.class);
    /**
     * Holds a TaskExec id when isTaskExec is true, otherwise a Task id.
     */
    private String taskId;
    private boolean isTaskExec;
    /**
     * When true, a reset exec keeps its retry counters unchanged.
     */
    private boolean isResume;
    /**
     * Marks a manual run-now request. It lets a file-change task run with an unchanged file, skips
     * next-time computation and passes creator on to the execution header.
     */
    private boolean isTriggeredByRunAtOnce;
    private String creator;

    @Resource
    private TaskScheduler taskScheduler;
    @Resource
    private TaskService taskService;
    @Resource
    private TaskExecService taskExecService;
    @Resource
    private JmsSender jmsSender;
    @Resource
    private Scheduler secondLevelUserTaskScheduler;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        logger.debug("start get ready job==============" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        logger.debug("BEGIN job");
        Date now = new Date();
        try {
            TaskExec exec = null;
            JobDataMap map = context.getMergedJobDataMap();
            Date taskVersion = (Date) map.get("taskVersion");
            TaskHeader taskHeader = (TaskHeader) map.get("taskHeader");
            // Retry or resume path: reuse an existing exec instead of creating one.
            if (isTaskExec) {
                exec = taskExecService.find(taskId);
                // An exec is stale when the task version it was built for no longer equals the
                // task's current modification time.
                if (null == exec || !exec.getTaskVersion().equals(exec.getTask().getmDatetime())) {// TaskExec is
                    // not found or
                    // out of date.
                    logger.info("TaskExec is not found or out of date.");
                    return;
                }
                // Clears the previous run's timings, result and retry time so the exec looks like
                // a new READY run.
                exec.setLastBDatetime(null);
                exec.setLastEDatetime(null);
                exec.setStatus(TaskStatusEnum.READY.value());
                exec.setResult(null);
                exec.setResultDetail(null);
                exec.setNextRetryTime(null);
                exec.setSyncStatus(OnOffEnum.OFF.value());
                if (!isResume) {
                    exec.setRetryCount(exec.getRetryCount() + 1);
                    exec.setTotalRetryCount(exec.getTotalRetryCount() + 1);
                }
                // Version-checked update. The change is announced only when exactly one row was
                // written, so a concurrent change is not broadcast.
                int count = taskExecService.updateWithVersion(exec, now);
                if (count == 1) {
                    jmsSender.sendTaskExecUpdated(exec);
                }
            } else {
                Task t = taskService.find(taskId);
                // The job was scheduled for a specific task version; a later edit to the task
                // makes this firing obsolete.
                if (null == t || !taskVersion.equals(t.getmDatetime())) {// Task is not found or out of date.
                    logger.info("Task is not found or out of date.");
                    return;
                }
                boolean isOnFileChange = taskHeader.getTriggerType() == TaskTriggerTypeEnum.FILE_CHANGE.value().intValue(); // 文件变化后执行
                if (isOnFileChange) {
                    Date originFileVersion = t.getSourceDatafileVersion();
                    Date fileVersion = null;
                    FileWatcher fileWathcer = FileWatcherMap.getInstance().getFileWatcher(taskId);
                    if (null != fileWathcer) {
                        fileVersion = fileWathcer.getFileVersion();
                    }
                    //文件未变化并且非手动执行则不执行
                    if (fileVersion == null || fileVersion.getTime() == 0 || (originFileVersion != null && DateUtils.compareDate(fileVersion, originFileVersion) == 0)) {
                        if (!isTriggeredByRunAtOnce) {
                            return;
                        }
                    } else {
                        // Stores the new file version, so the next firing sees the same file as
                        // unchanged.
                        t.setSourceDatafileVersion(fileVersion);
                        taskService.update(t);
                    }
                } else {
                    // Manual runs of tasks that are not file-triggered are gated by canRunAtOnce.
                    if (isTriggeredByRunAtOnce && !taskService.canRunAtOnce(taskId)) {
                        return;
                    }
                }
                boolean isTaskEndByExecCount = ScheduleEndTypeEnum.BY_COUNT.value().equals(t.getScheduleEndType());
                // With end type BY_COUNT, an end count of 5 and 5 runs already counted, no new
                // exec is made.
                if (isTaskEndByExecCount && t.getScheduleEndCount() <= t.getExecCount()) {
                    return;
                }
                // 为了解决当上一次任务未执行完,下一次的任务已经到了,导致创建出来2个taskExec的问题
                if (TaskExecModeEnum.REPEATED.value().equals(taskHeader.getTriggerExecMode()) &&
                        IntervalTypeEnum.AT_FIXED_DELAY.getValue().equals(taskHeader.getTriggerRepeatedIntervalType())) {
                    boolean running = false;
                    List<JobExecutionContext> jobs = secondLevelUserTaskScheduler.getCurrentlyExecutingJobs();
                    for (JobExecutionContext con : jobs) {
                        JobDetail detail = con.getJobDetail();
                        JobDataMap jmap = detail.getJobDataMap();
                        TaskHeader jth = (TaskHeader) jmap.get("taskHeader");
                        JobKey runningJob = jth.getJobKey();
                        if (runningJob != null) {
                            String task = jth.getJobKey().getName();
                            if (task != null && task.equals(context.getJobDetail().getKey().getName())) {
                                running = true;
                            }
                        }
                    }
                    if (running) {

                        return;
                    }
                }
                exec = new TaskExec();
                exec.setTask(t);
                // A new exec starts with store number 0, zero retries and both timestamps set to
                // the job's start time.
                exec.setStoreNo(0);
                exec.setTaskVersion(t.getmDatetime());
                exec.setStatus(TaskStatusEnum.READY.value());
                exec.setRetryCount(0);
                exec.setTotalRetryCount(0);
                exec.setcDatetime(now);
                exec.setmDatetime(exec.getcDatetime());
                exec.setSyncStatus(OnOffEnum.OFF.value());
                exec.setIsRunAtOnce(isTriggeredByRunAtOnce ? OnOffEnum.ON.value() : OnOffEnum.OFF.value());

                taskExecService.create(exec);

                // The end-count test is repeated after create. When the limit is reached, a header
                // built from the task with action 2 goes to the scheduler.
                if (isTaskEndByExecCount && t.getScheduleEndCount() <= t.getExecCount()) {
                    TaskHeader deleteHeader = new TaskHeader(t);
                    deleteHeader.setAction(2);
                    taskScheduler.schedule(deleteHeader);
                }
                if (!isTriggeredByRunAtOnce) {
                    Trigger secondary = null;
                    Date repeatedStart = null;
                    // The presence of triggerRepeatedStart marks a secondary trigger; that trigger
                    // and start date feed the next-time computation.
                    if (map.containsKey("triggerRepeatedStart")) {
                        repeatedStart = (Date)map.get("triggerRepeatedStart");
                        secondary = context.getTrigger();
                    }
                    // For modes other than APPOINTED with a non-fixed-rate interval, no next time
                    // is computed and null is published.
                    if (!TaskExecModeEnum.APPOINTED.value().equals(taskHeader.getTriggerExecMode()) &&
                            !IntervalTypeEnum.AT_FIXED_RATE.getValue().equals(taskHeader.getTriggerRepeatedIntervalType())) {

                        jmsSender.sendTaskNextExecUpdated(taskId, taskVersion, null, false, exec);
                    } else {
                        Date nextFire = QuartzWrapperTaskScheduler.computeTaskNextExecTime(taskHeader, secondary, repeatedStart);
                        // The next fire time is stored only if the task still has taskVersion. The
                        // JMS message follows only when exactly one row changed.
                        int count = taskService.update(taskId, taskVersion, nextFire);
                        if (count == 1) {
                            jmsSender.sendTaskNextExecUpdated(taskId, taskVersion, nextFire, false, exec);
                        }
                    }
                } else {
                    // Manual runs do not move the schedule, so the next time is published as null.
                    jmsSender.sendTaskNextExecUpdated(taskId, taskVersion, null, false, exec);
                }
            }

            // schedule the execution of the prepared task exec
            TaskHeader th = new TaskHeader(exec, isResume, true);
            th.setTaskType(TaskTypeEnum.GROUP_TASK_EXECUTE.value());
            if(isTriggeredByRunAtOnce) {
            	th.setCreator(this.creator);
            }
            // Fixed-delay execution headers carry this job's trigger and job key, plus the primary
            // trigger and repeated start when present, so the run can be chained.
            if (IntervalTypeEnum.AT_FIXED_DELAY.getValue().equals(taskHeader.getTriggerRepeatedIntervalType())) {
                th.setChainJob(true);
                th.setTriggerKey(context.getTrigger().getKey());
                th.setJobKey(context.getJobDetail().getKey());
                if (map.containsKey("PrimaryTriggerKey")) {
                    th.setPrimayTrigger((TriggerKey) map.get("PrimaryTriggerKey"));
                    th.setTriggerRepeatedStart((Date)map.get("triggerRepeatedStart"));
                }
            }
            taskScheduler.schedule(th);
        } catch (Throwable t) {
            logger.error("Exception while executing task get ready job.", t);
        }
        logger.debug("finish get ready job==============" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        logger.debug("END job");
    }

    /**
     * Bean-style accessors for the job's fields. The boolean ones use the getIs and setIs names.
     */
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public boolean getIsTaskExec() {
        return isTaskExec;
    }

    public void setIsTaskExec(boolean taskExec) {
        isTaskExec = taskExec;
    }

    public boolean getIsResume() {
        return isResume;
    }

    public void setIsResume(boolean resume) {
        isResume = resume;
    }

	public boolean getIsTriggeredByRunAtOnce() {
		return isTriggeredByRunAtOnce;
	}

	public void setIsTriggeredByRunAtOnce(boolean triggeredByRunAtOnce) {
		isTriggeredByRunAtOnce = triggeredByRunAtOnce;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}
    
}
