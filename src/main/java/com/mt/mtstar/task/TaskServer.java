/*
 * Starts the task server: it loads system configuration, may check the license, reports a pending
 * database operation result, starts scale key log monitoring, records the last known online state
 * of monitored scales, and then restores unfinished work from the database into the scheduler.
 * Restoration runs in two passes that share a map keyed by task id. resumeDbExec fills the map
 * with resumable execs and finishes expired ones. resumeDbTask then reads the map to keep expired
 * tasks unfinished while one of their execs is being resumed, so the exec pass must run first.
 * Both passes return task headers that start hands to the scheduler.
 */
package com.mt.mtstar.task;

import com.mt.mtstar.common.constant.LogMoment;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskExecModeEnum;
import com.mt.mtstar.common.constant.TaskResumeStrategyEnum;
import com.mt.mtstar.common.constant.TaskStatusEnum;
import com.mt.mtstar.common.constant.TaskTriggerTypeEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.FilterFieldInfoDto;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.business.UpdateFieldInfoDto;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.ScaleOnlineLog;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.filter.ScaleFilter;
import com.mt.mtstar.domain.jms.DatabaseOperateBean;
import com.mt.mtstar.domain.jms.TaskHeader;
import com.mt.mtstar.service.device.ScaleOnlineLogService;
import com.mt.mtstar.service.device.ScaleService;
import com.mt.mtstar.service.system.SystemConfigService;
import com.mt.mtstar.service.task.TaskExecService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.group.scaletrans.ScalesSyncToScaleKeyManager;
import com.mt.mtstar.task.license.LicenseChecker;
import com.mt.mtstar.task.scalekeystatus.ScaleKeyLogMonitor;
import com.mt.mtstar.task.scheduler.TaskScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Spring component whose collaborators are all injected by field; only the database operate bean
 * is set from outside.
 */
@Component
public class TaskServer {

    private static final Logger logger = LoggerFactory.getLogger(TaskServer.class);

    @Resource
    private TaskScheduler taskScheduler;
    @Resource
    private SystemConfigService systemConfigService;
    @Resource
    private TaskService taskService;
    @Resource
    private TaskExecService taskExecService;
    @Resource
    private ScaleService scaleService;
    @Resource
    private ScaleOnlineLogService scaleOnlineLogService;

    @Resource
    private LicenseChecker licenseChecker;

    @Resource
    private JmsSender jmsSender;

    @Resource
    private ScalesSyncToScaleKeyManager scalesSyncToScaleKeyManager;

    @Resource
    private ScaleKeyLogMonitor scaleKeyLogMonitor;

    /**
     * Optional; when it is set through the setter before start runs, start treats the launch as
     * following a database operation.
     */
    private DatabaseOperateBean databaseOperateBean;

    public void setDatabaseOperateBean(DatabaseOperateBean databaseOperateBean) {
        this.databaseOperateBean = databaseOperateBean;
    }

    // Reloads enabled, unfinished appointed/repeated tasks. Expired tasks without a resumed exec are marked finished;
    // a single resumed exec of an expired task that is 'isRunAtOnce' gets that flag cleared.
    public List<TaskHeader> resumeDbTask(Map<String, List<TaskExec>> taskWithExecResumedMap) {

        // Headers for tasks whose next run still lies ahead; start schedules them after the exec
        // headers.
        List<TaskHeader> thList = new ArrayList<>();
        // contains the execs which to resume but it's 'isRunAtOnce' is true.
        List<String> runAtOnceExecToResume = new ArrayList<>();

        List<Object> execModeList = new ArrayList<>();
        execModeList.add(TaskExecModeEnum.APPOINTED.value());
        execModeList.add(TaskExecModeEnum.REPEATED.value());

        // Selects enabled, unfinished, undeleted tasks whose exec mode is appointed or repeated;
        // the taskComponent condition is appended as a raw filter field.
        CommonFilter tf = new CommonFilter();
        tf.addExact("isEnabled", OnOffEnum.ON.value()).
                addExact("isFinished", OnOffEnum.OFF.value()).
                addExact("deleteFlag", OnOffEnum.OFF.value()).
                addWithin("execMode", execModeList);
        tf.getFilterFieldList().add(FilterFieldInfoDto.buildValueField("taskComponent", 4, null, 0));

        List<Task> taskList = taskService.list(tf, null);

        if (taskList.size() > 0) {

            Date now = new Date();
            List<String> taskToTerminate = new ArrayList<>();

            for (Task t : taskList) {
                // Tasks that are neither system nor scheduled are left untouched: they are neither
                // rescheduled nor marked finished.
                if (!OnOffEnum.ON.value().equals(t.getIsSystem()) && !OnOffEnum.ON.value().equals(t.getIsScheduled())) {
                    // neither a system task nor a scheduled one, not rescheduled.
                    continue;
                }

                // A one-shot task is rescheduled only when its fixed time is still in the future;
                // a null or past fixed time falls through to the resumed-exec check.
                if (TaskTriggerTypeEnum.ONCE.value().equals(t.getTriggerType())) {
                    Date fixed = t.getFixedDatetime();
                    if (fixed != null && fixed.after(now)) {
                        thList.add(new TaskHeader(t));
                    } else if (taskWithExecResumedMap.containsKey(t.getId())) {
                        List<TaskExec> execResumedList = taskWithExecResumedMap.get(t.getId());
                        // The run-at-once flag is cleared only when exactly one exec of the task
                        // is being resumed; with two or more resumed execs no flag is changed.
                        if (execResumedList.size() == 1) {
                            TaskExec execToResume = execResumedList.get(0);
                            if (OnOffEnum.ON.value().equals(execToResume.getIsRunAtOnce())) {
                                // still need to set this exec to not runAtOnce
                                runAtOnceExecToResume.add(execToResume.getId());
                            }
                        }
                    } else {
                        taskToTerminate.add(t.getId());
                    }
                } else {
                    Date endDate = t.getScheduleEndDate();
                    Integer endCount = t.getScheduleEndCount();
                    // A repeated task continues while both limits allow it, and a null end date or
                    // null end count means no limit on that side. Example: with end count 3, exec
                    // count 2 reschedules; exec count 3 does not, and the task is finished unless
                    // an exec is resumed.
                    if ((endDate == null || endDate.after(now)) && (endCount == null || t.getExecCount() < endCount)) {
                        thList.add(new TaskHeader(t));
                    } else if (taskWithExecResumedMap.containsKey(t.getId())) {
                        List<TaskExec> execResumedList = taskWithExecResumedMap.get(t.getId());
                        if (execResumedList.size() == 1) {
                            TaskExec execToResume = execResumedList.get(0);
                            if (OnOffEnum.ON.value().equals(execToResume.getIsRunAtOnce())) {
                                // still need to set this exec to not runAtOnce
                                runAtOnceExecToResume.add(execToResume.getId());
                            }
                        }
                    } else {
                        taskToTerminate.add(t.getId());
                    }
                }
            }

            // Expired tasks are marked finished in one batch with the next exec time cleared, so
            // the isFinished filter above skips them on the next start.
            if (!taskToTerminate.isEmpty()) {
                List<UpdateFieldInfoDto> updateFields = new ArrayList<>();
                updateFields.add(new UpdateFieldInfoDto("isFinished", OnOffEnum.ON.value(), 0));
                // next exec time should be reset to null.
                updateFields.add(new UpdateFieldInfoDto("nextExecTime", null, 5));
                taskService.update(updateFields, taskToTerminate);
            }

            // Cleared execs also get a fresh modified time and sync status off, the same fields
            // set on terminated execs in resumeDbExec.
            if (!runAtOnceExecToResume.isEmpty()) {
                List<UpdateFieldInfoDto> updateFields = new ArrayList<>();
                updateFields.add(new UpdateFieldInfoDto("isRunAtOnce", OnOffEnum.OFF.value(), 0));
                updateFields.add(new UpdateFieldInfoDto("mDatetime", new Date(), 5));
                updateFields.add(new UpdateFieldInfoDto("syncStatus", OnOffEnum.OFF.value(), 0));
                taskExecService.update(updateFields, runAtOnceExecToResume);
            }
        } else {
            logger.info("No task loaded.");
        }

        return thList;
    }

    /**
     * Loads execs in ready, in-progress or retry status and decides for each one whether to resume
     * or finish it. Each resumed exec is added in place to the caller's map under its task id, and
     * resumeDbTask reads that map afterwards.
     */
    public List<TaskHeader> resumeDbExec(Map<String, List<TaskExec>> taskWithExecResumedMap) {

        List<TaskHeader> thList = new ArrayList<>();
        List<Object> statusList = new ArrayList<>();
        statusList.add(TaskStatusEnum.READY.value());
        statusList.add(TaskStatusEnum.IN_PROGRESS.value());
        statusList.add(TaskStatusEnum.RETRY.value());

        CommonFilter ef = new CommonFilter();
        ef.addWithin("status", statusList);

        List<TaskExec> execList = taskExecService.list(ef, null);

        if (execList.size() > 0) {

            Date now = new Date();

            List<String> execToTerminate = new ArrayList<>();

            for (TaskExec exec : execList) {
                if (TaskStatusEnum.RETRY.value().equals(exec.getStatus())) {
                    Date retryInit = exec.getRetryInitTime();
                    if (retryInit != null) {
                        Integer retryDuration = exec.getRetryDurationLimit();
                        if (retryDuration != null) {
                            GregorianCalendar c = new GregorianCalendar();
                            c.setTime(retryInit);
                            // The retry window is the retry init time plus the duration limit in
                            // minutes. Example: init 10:00 with limit 30 finishes the exec if now
                            // is after 10:30. A null init time or null limit skips this check.
                            c.add(Calendar.MINUTE, retryDuration);
                            if (now.after(c.getTime())) {
                                // time limitation out.
                                execToTerminate.add(exec.getId());
                                continue;
                            }
                        }
                    } else {
                        logger.warn("The field 'retry_init_time' of [t_task_exec] " + exec.getId() + " is null.");
                    }

                    // A retry exec without a next retry time is neither resumed nor finished, so
                    // it keeps its status and is met again on the next start.
                    if (exec.getNextRetryTime() != null) {
                        thList.add(new TaskHeader(exec, true, false));

                        // Appends to the task's list, creating the list for the first resumed exec
                        // of that task.
                        if (taskWithExecResumedMap.containsKey(exec.getTask().getId())) {
                            taskWithExecResumedMap.get(exec.getTask().getId()).add(exec);
                        } else {
                            List<TaskExec> execResumedList = new ArrayList<>();
                            execResumedList.add(exec);
                            taskWithExecResumedMap.put(exec.getTask().getId(), execResumedList);
                        }
                    } else {
                        logger.warn("The field 'next_retry_time' of [t_task_exec] " + exec.getId() + " is null.");
                    }
                } else {
                    Integer resumeStrategy = exec.getTask().getResumeStrategy();
                    // Execs that are not retrying and belong to a task with the discard strategy
                    // are finished instead of resumed.
                    if (TaskResumeStrategyEnum.DISCARD.value().equals(resumeStrategy)) {
                        execToTerminate.add(exec.getId());
                    } else {
                        Integer resumeHours = exec.getTask().getResumeHours();
                        if (resumeHours != null) {
                            GregorianCalendar c = new GregorianCalendar();
                            c.setTime(exec.getmDatetime());
                            // The resume window is the exec's last modified time plus the task's
                            // resume hours. Example: modified 08:00 with 2 hours resumes at 09:30
                            // and finishes at 10:30. A null resumeHours resumes with no time
                            // limit.
                            c.add(Calendar.HOUR_OF_DAY, resumeHours);
                            if (now.after(c.getTime())) {
                                // resume period is over.
                                execToTerminate.add(exec.getId());
                                continue;
                            }
                        } else {
                            logger.warn("The field 'resume_hours' of [t_task] " + exec.getTask().getId() + " is null.");
                        }

                        thList.add(new TaskHeader(exec, true, true));

                        if (taskWithExecResumedMap.containsKey(exec.getTask().getId())) {
                            taskWithExecResumedMap.get(exec.getTask().getId()).add(exec);
                        } else {
                            List<TaskExec> execResumedList = new ArrayList<>();
                            execResumedList.add(exec);
                            taskWithExecResumedMap.put(exec.getTask().getId(), execResumedList);
                        }
                    }
                }
            }

            // Each expired or discarded exec is set to finished in one batch, with modified time
            // now and sync status off.
            if (!execToTerminate.isEmpty()) {
                List<UpdateFieldInfoDto> updateFields = new ArrayList<>();
                updateFields.add(new UpdateFieldInfoDto("status", TaskStatusEnum.FINISHED.value(), 1));
                updateFields.add(new UpdateFieldInfoDto("mDatetime", new Date(), 5));
                updateFields.add(new UpdateFieldInfoDto("syncStatus", OnOffEnum.OFF.value(), 0));
                taskExecService.update(updateFields, execToTerminate);
            }
        } else {
            logger.info("No exec loaded.");
        }

        return thList;
    }

    /**
     * Returns true when every step completes. Any Exception is logged and returns false, and the
     * steps after the failing one, including all scheduling, do not run.
     */
    public boolean start() {
        try {
            logger.info("Starting task server ...");

            // Configuration is loaded first because the org code check below reads
            // SystemConfigSettings.
            systemConfigService.loadConfig();

            // The license is checked only for this one org code.
            if ("49".equals(SystemConfigSettings.getInstance().getOrgCode())) {
                licenseChecker.checkLicense();
            }

            // after a database operation, synchronize scales to scale key and report the result.
            if (databaseOperateBean != null) {
                // A sync failure is caught as Throwable and only logged, so the database operation
                // result is still sent.
                try {
                    scalesSyncToScaleKeyManager.sync(null, false);
                } catch (Throwable e) {
                    logger.error("Exception while sync scales to scale key after database restore.", e);
                }

                jmsSender.sendDatabaseOperatedResult(databaseOperateBean);
            }

            if (scaleKeyLogMonitor.shouldMonitor()) {
                scaleKeyLogMonitor.startMonitor();
            }

            // Only scales with both a check time and an online status get a log. Their current
            // status is written as both the last and the current status, tagged as the last state
            // before monitoring stopped, with sync status off.
            ScaleFilter filter = ScaleFilter.buildMonitorFromDefaultFolder();
            List<Scale> scales = scaleService.list(filter, null);
            if (!scales.isEmpty()) {
                ArrayList<ScaleOnlineLog> logList = new ArrayList<>();
                for (Scale s : scales) {
                    if (s.getCheckDatetime() == null || s.getOnlineStatus() == null) {
                        continue;
                    }

                    ScaleOnlineLog log = new ScaleOnlineLog();
                    log.setScale(s);
                    log.setCheckDatetime(s.getCheckDatetime());
                    log.setLastOnlineStatus(s.getOnlineStatus());
                    log.setOnlineStatus(s.getOnlineStatus());
                    log.setLogMoment(LogMoment.LAST_BEFORE_STOP_MONITOR);
                    log.setSyncStatus(OnOffEnum.OFF.value());
                    logList.add(log);
                }
                scaleOnlineLogService.batchCreate(logList);
            }

            // The map starts empty and is passed to both passes; the exec pass must run before the
            // task pass.
            Map<String, List<TaskExec>> taskWithExecResumedMap = new HashMap<>();
            List<TaskHeader> execThList = resumeDbExec(taskWithExecResumedMap);
            List<TaskHeader> taskThList = resumeDbTask(taskWithExecResumedMap);

            // Resumed exec headers are scheduled before the task headers.
            for (TaskHeader th : execThList) {
                taskScheduler.schedule(th);
            }
            for (TaskHeader th : taskThList) {
                taskScheduler.schedule(th);
            }

            logger.info("Task server is running.");
            return true;

        } catch (Exception e) {
            logger.error("Exception while starting task server : ", e);
        }
        return false;
    }

    /**
     * Always returns true without touching the scheduler or the scale key log monitor.
     */
    public boolean stop() {
        //nothing to do!
        return true;
    }

}
