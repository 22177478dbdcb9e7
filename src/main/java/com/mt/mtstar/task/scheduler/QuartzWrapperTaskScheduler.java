/*
 * Turns task headers into Quartz jobs and triggers. schedule routes each header to exec
 * scheduling, to an immediate ScaleKey check, or to task scheduling, and it logs any exception
 * instead of rethrowing it. Task scheduling deletes and re-creates the stored job, or swaps the
 * file watcher for file-change tasks, while a run-now request gets a one-off job under a unique
 * key. The bean registers itself as a job listener on the second-level scheduler, so after a
 * chained run it can add a follow-up trigger once the repeat delay has passed. A static instance
 * set in init lets the static next-fire-time lookup reach the scheduler.
 */
package com.mt.mtstar.task.scheduler;

import com.mt.mtstar.common.constant.IntervalTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskStatusEnum;
import com.mt.mtstar.common.constant.TaskTriggerTypeEnum;
import com.mt.mtstar.common.constant.TaskTypeEnum;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.entity.TaskImport;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.jms.TaskHeader;
import com.mt.mtstar.service.task.TaskExecService;
import com.mt.mtstar.service.task.TaskImportService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.backup.BackupJob;
import com.mt.mtstar.task.cleaner.CleanJob;
import com.mt.mtstar.task.filewatcher.FileWatcherManager;
import com.mt.mtstar.task.group.GroupTaskExecuteJob;
import com.mt.mtstar.task.group.TaskGetReadyJob;
import com.mt.mtstar.task.scalekeystatus.ScaleKeyStatusCheckTask;
import com.mt.mtstar.task.scalestatus.ScaleStatusCheckJob;
import com.mt.mtstar.task.scaleuse.ScaleUseCheckJob;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * The task scheduler over two Quartz schedulers: tasks and exec preparation (TaskGetReadyJob)
 * and the system jobs run on userTaskScheduler, exec runs (GroupTaskExecuteJob) on
 * secondLevelUserTaskScheduler. Tasks are keyed by their id in the group "task"; execs by their
 * id in the group "exec". Headers are completed from the stored task.
 */
@Component("taskScheduler")
public class QuartzWrapperTaskScheduler implements TaskScheduler, JobListener {
    private static final Logger logger = LoggerFactory.getLogger(QuartzWrapperTaskScheduler.class);
    private static final String TASK_GROUP = "task";
    private static final String EXEC_GROUP = "exec";
    private static final String RUN_NOW_GROUP = "runNow";
    /**
     * Task types that have their own job class; scheduleTask falls back to TaskGetReadyJob for
     * every other type.
     */
    private static final Map<String, Class<? extends Job>> SYSTEM_JOBS = new HashMap<>();

    static {
        SYSTEM_JOBS.put(TaskTypeEnum.SCALE_STATUS_CHECK.value(), ScaleStatusCheckJob.class);
        SYSTEM_JOBS.put(TaskTypeEnum.SCALE_USE_CHECK.value(), ScaleUseCheckJob.class);
        SYSTEM_JOBS.put(TaskTypeEnum.CLEAN.value(), CleanJob.class);
        SYSTEM_JOBS.put(TaskTypeEnum.DATABASE_BACKUP.value(), BackupJob.class);
    }

    /**
     * Set in init; computeTaskNextExecTime reads it, so that method needs the bean to be
     * initialised first.
     */
    private static QuartzWrapperTaskScheduler instance;

    @Resource
    private Scheduler userTaskScheduler;
    @Resource
    private Scheduler secondLevelUserTaskScheduler;
    @Resource
    private TaskService taskService;
    @Resource
    private TaskExecService taskExecService;
    @Resource
    @Lazy
    private ScaleKeyStatusCheckTask scaleKeyStatusCheckTask;
    @Resource
    private FileWatcherManager fileWatcherManager;
    @Resource
    private TaskImportService taskImportService;

    @PostConstruct
    public void init() throws SchedulerException {
        instance = this;
        // Added without a matcher, so the listener hears every job that runs on the second-level
        // scheduler; in this class, the jobs scheduled there are GroupTaskExecuteJob execs.
        secondLevelUserTaskScheduler.getListenerManager().addJobListener(this);
    }

    @Override
    public void schedule(TaskHeader th) {
        // An exception from any branch is logged with the header id and not rethrown, so the
        // caller is not told that scheduling failed.
        try {
            if (th.isTaskExec()) {
                scheduleExec(th);
            } else if (TaskTypeEnum.SCALEKEY_STATUS_CHECK.value().equals(th.getTaskType())) {
                // This type gets no Quartz job: check is called directly on the calling thread.
                scaleKeyStatusCheckTask.check();
            } else {
                scheduleTask(th);
            }
        } catch (Exception e) {
            logger.error("Exception while scheduling task " + th.getId(), e);
        }
    }

    /**
     * A missing exec is only logged. A GROUP_TASK_EXECUTE header runs GroupTaskExecuteJob on the
     * second-level scheduler; every other type runs TaskGetReadyJob on the task scheduler, with
     * the exec, resume and version entries added.
     */
    private void scheduleExec(TaskHeader th) throws SchedulerException {
        TaskExec exec = taskExecService.find(th.getId());
        if (exec == null) {
            logger.info("TaskExec {} is not found.", th.getId());
            return;
        }
        complete(th, exec.getTask());
        JobDataMap data = new JobDataMap();
        data.put("taskId", th.getId());
        data.put("taskHeader", th);
        boolean run = TaskTypeEnum.GROUP_TASK_EXECUTE.value().equals(th.getTaskType());
        if (!run) {
            data.put("isTaskExec", true);
            data.put("isResume", th.isResume());
            data.put("taskVersion", th.getTaskVersion());
        }
        Scheduler scheduler = run ? secondLevelUserTaskScheduler : userTaskScheduler;
        JobKey key = new JobKey(th.getId(), EXEC_GROUP);
        // Any job already stored under this exec id is removed first, because scheduleJob throws
        // ObjectAlreadyExistsException for a key that already exists.
        scheduler.deleteJob(key);
        JobDetail job = JobBuilder.newJob(run ? GroupTaskExecuteJob.class : TaskGetReadyJob.class)
                .withIdentity(key).usingJobData(data).build();
        // With no start time the job fires now; a trigger without a schedule fires only once.
        Date start = th.getStartTime() == null ? new Date() : th.getStartTime();
        scheduler.scheduleJob(job, TriggerBuilder.newTrigger().startAt(start).build());
    }

    private void scheduleTask(TaskHeader th) throws SchedulerException {
        JobKey key = new JobKey(th.getId(), TASK_GROUP);
        // Actions 1 and 2 first remove the stored job and the file watcher. Action 2 stops there,
        // and action 1 goes on to re-create both from the stored task.
        if (th.getAction() == 1 || th.getAction() == 2) {
            userTaskScheduler.deleteJob(key);
            fileWatcherManager.removeFileWatcher(th.getId());
            if (th.getAction() == 2) {
                return;
            }
        }
        Task task = taskService.find(th.getId());
        if (task == null) {
            logger.info("Task {} is not found.", th.getId());
            return;
        }
        complete(th, task);
        Class<? extends Job> jobClass = SYSTEM_JOBS.getOrDefault(th.getTaskType(), TaskGetReadyJob.class);
        JobDataMap data = new JobDataMap();
        data.put("taskId", task.getId());
        // The task's modification time is the version the job carries.
        data.put("taskVersion", task.getmDatetime());
        data.put("taskHeader", th);
        if (th.getAction() == 3) {
            // A run-now from the file watcher (no creator, on a file-change task) is a file trigger.
            data.put("isTriggeredByRunAtOnce", th.getCreator() != null
                    || !TaskTriggerTypeEnum.FILE_CHANGE.value().equals(th.getTriggerType()));
            if (th.getCreator() != null) {
                data.put("creator", th.getCreator());
            }
            // Run-now jobs sit in their own group under the task id plus a random UUID, so they
            // clash neither with the task's stored job nor with each other, and the regular
            // trigger is left as it is.
            JobDetail job = JobBuilder.newJob(jobClass)
                    .withIdentity(task.getId() + "#" + UUID.randomUUID(), RUN_NOW_GROUP)
                    .usingJobData(data).build();
            userTaskScheduler.scheduleJob(job, TriggerBuilder.newTrigger().startNow().build());
            return;
        }
        // File-change tasks get no Quartz trigger. The watcher is replaced, taking its connection
        // details from an import row; with no import rows, the task is left without any watcher.
        if (TaskTriggerTypeEnum.FILE_CHANGE.value().equals(th.getTriggerType())) {
            // Runs when its import source changes: the watcher of its (first) import's source.
            fileWatcherManager.removeFileWatcher(task.getId());
            List<TaskImport> imports =
                    taskImportService.list(new CommonFilter().addExact("task.id", task.getId()), null);
            // With several import rows only the first is used, so the order of the returned list
            // decides which source is watched.
            if (!imports.isEmpty()) {
                TaskImport ti = imports.get(0);
                th.setSourceDatafileUrlType(ti.getSourceDatafileUrlType());
                th.setSourceDatafilePath(ti.getSourceDatafilePath());
                th.setRemoteLoginName(ti.getRemoteLoginName());
                th.setRemoteLoginPwd(ti.getRemoteLoginPwd());
                th.setRemoteTransMode(ti.getRemoteTransMode());
                fileWatcherManager.createFileWatcher(th, this);
            }
            return;
        }
        // Deleted again because action 0 skipped the delete above, and scheduleJob would throw for
        // an existing key.
        userTaskScheduler.deleteJob(key);
        Date start = task.getFixedDatetime() == null ? new Date() : task.getFixedDatetime();
        TriggerBuilder<Trigger> trigger = TriggerBuilder.newTrigger()
                .withIdentity(task.getId(), TASK_GROUP).startAt(start);
        // Repeats only for a non-ONCE trigger with a positive interval. For example, an interval
        // of 60 fires at start, then at start + 60 s, and so on until the end date.
        boolean repeated = !TaskTriggerTypeEnum.ONCE.value().equals(th.getTriggerType())
                && task.getRepeatedInterval() != null && task.getRepeatedInterval() > 0;
        // Fixed-delay tasks keep a one-shot trigger here; jobWasExecuted adds each of their
        // follow-up triggers.
        if (repeated && !IntervalTypeEnum.AT_FIXED_DELAY.getValue().equals(th.getTriggerRepeatedIntervalType())) {
            // When firings are missed, for example while the scheduler is down, they are skipped
            // and the trigger waits for its next regular time instead of catching up.
            trigger.withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(task.getRepeatedInterval())
                    .withMisfireHandlingInstructionNextWithRemainingCount());
        }
        if (task.getScheduleEndDate() != null) {
            trigger.endAt(task.getScheduleEndDate());
        }
        // Stored durably, so the job stays after its trigger is spent; this lets jobWasExecuted
        // find it with checkExists and attach new triggers with forJob.
        JobDetail job = JobBuilder.newJob(jobClass).withIdentity(key).storeDurably()
                .usingJobData(data).build();
        userTaskScheduler.scheduleJob(job, trigger.build());
    }

    /** Fills in what a header takes from its stored task. */
    private void complete(TaskHeader th, Task task) {
        th.setTriggerType(task.getTriggerType());
        th.setTriggerExecMode(task.getExecMode());
        th.setTriggerRepeatedIntervalType(task.getRepeatedIntervalType());
        // Exec headers keep their own type and version; overwriting the type would lose the
        // GROUP_TASK_EXECUTE value that scheduleExec checks right after this call.
        if (!th.isTaskExec()) {
            th.setTaskType(task.getTaskType());
            th.setTaskVersion(task.getmDatetime());
        }
    }

    /**
     * The next time the task's trigger fires: the secondary (fixed-delay) trigger's when given, else
     * the task trigger's; null when it fires no more.
     */
    public static Date computeTaskNextExecTime(TaskHeader th, Trigger secondary, Date repeatedStart) {
        try {
            Trigger trigger = secondary != null ? secondary
                    : instance.userTaskScheduler.getTrigger(new TriggerKey(th.getId(), TASK_GROUP));
            return trigger == null ? null : trigger.getNextFireTime();
        } catch (SchedulerException e) {
            logger.error("Exception while computing the next exec time of task " + th.getId(), e);
            return null;
        }
    }

    /** Moves the repeat interval (seconds) of the system tasks of this type and reschedules them. */
    public void changeSystemTaskInterval(String taskType, int interval) {
        for (Task task : systemTasks(taskType)) {
            // Each task is saved before it is rescheduled, because scheduleTask reloads the task
            // from taskService and reads the interval from that copy.
            task.setRepeatedInterval(interval);
            taskService.update(task);
            reschedule(task);
        }
    }

    /** Moves the daily start time of the system tasks of this type and reschedules them. */
    public void changeSystemTaskTime(String taskType, Date time) {
        // Only the hour, minute and second of time are used, set on today, or on tomorrow if
        // already past. For example, at 14:00 a time of 09:30:00 gives tomorrow 09:30, and
        // 18:00:00 gives today 18:00.
        Calendar next = Calendar.getInstance();
        Calendar at = Calendar.getInstance();
        at.setTime(time);
        next.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, at.get(Calendar.SECOND));
        next.set(Calendar.MILLISECOND, 0);
        if (next.before(Calendar.getInstance())) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Every task of the type gets the same next start.
        for (Task task : systemTasks(taskType)) {
            task.setFixedDatetime(next.getTime());
            taskService.update(task);
            reschedule(task);
        }
    }

    private List<Task> systemTasks(String taskType) {
        CommonFilter filter = new CommonFilter();
        // Matches only tasks of exactly this type whose isSystem flag is ON.
        filter.addExact("taskType", taskType).addExact("isSystem", OnOffEnum.ON.value());
        return taskService.list(filter, null);
    }

    private void reschedule(Task task) {
        TaskHeader th = new TaskHeader(task);
        // Action 1 makes scheduleTask delete the stored job and watcher before re-creating them
        // from the saved task.
        th.setAction(1);
        schedule(th);
    }

    @Override
    public String getName() {
        // The name under which Quartz keys this listener.
        return "fixedDelayChain";
    }

    /**
     * Nothing is done before a job runs or when a job is vetoed; only completion matters here.
     */
    @Override
    public void jobToBeExecuted(JobExecutionContext context) {
    }

    @Override
    public void jobExecutionVetoed(JobExecutionContext context) {
    }

    /**
     * Fixed-delay tasks: once an exec run has finished (not waiting for a retry), the task's job
     * fires again after the delay.
     */
    @Override
    public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
        // The job's data merged with the trigger's, with the trigger's values winning. Headers
        // that are missing, of another type, or not chain jobs are ignored.
        Object header = context.getMergedJobDataMap().get("taskHeader");
        if (!(header instanceof TaskHeader) || !((TaskHeader) header).isChainJob()) {
            return;
        }
        TaskHeader th = (TaskHeader) header;
        try {
            TaskExec exec = taskExecService.find(th.getId());
            // A missing exec does not stop the chain; an exec in RETRY status does.
            if (exec != null && TaskStatusEnum.RETRY.value().equals(exec.getStatus())) {
                return;
            }
            // The chain ends when the task or its interval is gone, or when the job no longer
            // exists on the task scheduler, for example after a stop deleted it.
            Task task = taskService.find(th.getJobKey().getName());
            if (task == null || task.getRepeatedInterval() == null
                    || !userTaskScheduler.checkExists(th.getJobKey())) {
                return;
            }
            // The delay counts from the end of this run. For example, an interval of 300 after a
            // run that ends at 10:00:00 gives 10:05:00. Multiplying by a long keeps large
            // intervals from overflowing an int.
            Date next = new Date(System.currentTimeMillis() + task.getRepeatedInterval() * 1000L);
            // A follow-up that would fall after the schedule end date ends the chain.
            if (task.getScheduleEndDate() != null && next.after(task.getScheduleEndDate())) {
                return;
            }
            // Keeps the chain's first trigger key when the header already carries one, and
            // otherwise uses the header's own trigger key.
            TriggerKey primary = th.getPrimayTrigger() != null ? th.getPrimayTrigger() : th.getTriggerKey();
            JobDataMap data = new JobDataMap();
            data.put("triggerRepeatedStart", next);
            data.put("PrimaryTriggerKey", primary);
            // The trigger name is the job name plus "#" and the fire time in milliseconds, so each
            // link is unique. forJob attaches the trigger to the existing durable job instead of
            // creating a new one.
            userTaskScheduler.scheduleJob(TriggerBuilder.newTrigger().forJob(th.getJobKey())
                    .withIdentity(th.getJobKey().getName() + "#" + next.getTime(), TASK_GROUP).startAt(next)
                    .usingJobData(data).build());
        } catch (SchedulerException ex) {
            // No follow-up trigger is added when scheduling fails.
            logger.error("Exception while chaining the fixed-delay task " + th.getJobKey(), ex);
        }
    }
}
