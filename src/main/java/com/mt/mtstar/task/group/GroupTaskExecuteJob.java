package com.mt.mtstar.task.group;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.ScheduleEndTypeEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TaskStatusEnum;
import com.mt.mtstar.common.constant.TaskTriggerTypeEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.ImportInfoDto;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.domain.jms.TaskHeader;
import com.mt.mtstar.service.log.GroupTaskLogService;
import com.mt.mtstar.service.task.TaskExecService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.group.retry.RetryThresholdStrategy;
import com.mt.mtstar.task.scheduler.TaskScheduler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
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

/**
 * Task group execution job that executes tasks
 *
 */
@DisallowConcurrentExecution
public class GroupTaskExecuteJob implements Job {

  /**
   * Execution context keys below are read by SubTask implementations. The import info map is
   * shared across all sub tasks of one run.
   */
  private static final Logger logger =
    LoggerFactory.getLogger(GroupTaskExecuteJob.class);

  /** The key of task id for the sub task execution context */
  public static final String EXEC_MAP_KEY_TASK_ID = "taskId";

  /** The key of task execution id for the sub task execution context */
  public static final String EXEC_MAP_KEY_TASK_EXEC_ID = "taskExecId";

  /**
   * The key of import info for the sub task execution context
   *
   * the content of map is: Map[dataType + folderNo, ImportInfoDto]
   */
  public static final String EXEC_MAP_KEY_IMPORT_INFO = "importInfo";

  /** The key of sub task info for the sub task execution context */
  public static final String EXEC_MAP_KEY_SUB_TASK_INFO = "subTaskInfo";

  /** The key of retry count for the sub task execution context */
  public static final String EXEC_MAP_KEY_RETRY_COUNT = "retryCount";
  
  /** The key of TaskExecBean for the sub task execution context */
  public static final String EXEC_MAP_KEY_EXEC_BEAN = "execBean";
  
  /** The key of isScheduled for the sub task execution context */
  public static final String EXEC_MAP_KEY_IS_SCHEDULED = "isScheduled";

  /** The key of task creator for the sub task execution context */
  public static final String EXEC_MAP_KEY_TASK_CREATOR = "creator";

  /**
   * Id of the execution to run, set on the job before execute. It is also used as the id of the
   * group task log.
   */
  private String taskId;

  @Resource
  private Map<String, SubTask> subTaskMap;

  @Resource
  private Map<String, RetryThresholdStrategy> retryThresholdStrategyMap;

  @Resource
  private TaskExecService taskExecService;

  @Resource
  private TaskService taskService;

  @Resource
  private TaskScheduler taskScheduler;

  @Resource
  private GroupTaskLogService groupTaskLogService;
  
  @Resource
  private JmsSender jmsSender;

  @Resource
  private TaskResultOutputter taskResultOutputter;

  /**
   * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
   *
   * Executes the sub tasks of the group task one after another, starting from the
   * running sub task. A failed sub task either schedules a retry or finishes the execution.
   */
  @Override
  public void execute(JobExecutionContext context) throws JobExecutionException {
    logger.debug("BEGIN job");
    logger.debug("start execute job==============" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    .format(System.currentTimeMillis()));

    TaskExec exec = null;
    try {
      // get current task execution from database
      exec = taskExecService.find(taskId);
      Task task = exec != null ? exec.getTask() : null;
      boolean isTriggeredByRunAtOnce = exec != null && OnOffEnum.ON.value().equals(exec.getIsRunAtOnce());
      TaskHeader taskHeader = (TaskHeader) context.getMergedJobDataMap()
                                                  .get("taskHeader");
      String creator = taskHeader.getCreator();

      // A version mismatch means the task was edited after this execution was created, so the
      // stale execution is dropped untouched. The null check must come first; task is null
      // whenever exec is.
      if (exec == null || !exec.getTaskVersion().equals(task.getmDatetime())) {
        logger.info("TaskExec is not found or out of date.");
        return;
      }

      // check sub task info
      String subTasks = task.getSubTasks();
      if (StringUtils.isEmpty(subTasks)) {
        logger.error("Missing sub tasks info.");
        return;
      }

      // get running sub task info
      SubTaskDto runningSubTask = null;
      ObjectMapper jsonMapper = new ObjectMapper();
      jsonMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
      SubTaskDto[] subTaskList = jsonMapper.readValue(subTasks, SubTaskDto[].class);
      // A fresh execution starts at the first sub task; a retry or a resumed run continues from
      // the sub task stored on the execution, so earlier successful steps are not repeated.
      if (exec.getRetryCount() == 0 && StringUtils.isEmpty(exec.getRunningSubTask())) {
        runningSubTask = subTaskList[0];
      } else {
        runningSubTask = jsonMapper.readValue(exec.getRunningSubTask(), SubTaskDto.class);
      }

      // update last exec time
      Date now = new Date();
      exec.setLastBDatetime(now);

      // change status to IN_PROGRESS
      exec.setStatus(TaskStatusEnum.IN_PROGRESS.value());
      exec.setRunningSubTask(jsonMapper.writeValueAsString(runningSubTask));
      exec.setSyncStatus(OnOffEnum.OFF.value());
      // updateWithVersion is an optimistic lock: a count other than 1 means another writer changed
      // the row, and this run stops without executing anything.
      if (!this.updateTaskExecAndSendJms(exec, now)) {
        return;
      }

      // create execution context
      Map<String, Object> execContext = new HashMap<>();
      execContext.put(EXEC_MAP_KEY_TASK_ID, task.getId());
      execContext.put(EXEC_MAP_KEY_TASK_EXEC_ID, exec.getId());
      execContext.put(EXEC_MAP_KEY_IS_SCHEDULED, task.getIsScheduled());
      if (isTriggeredByRunAtOnce) {
        execContext.put(EXEC_MAP_KEY_TASK_CREATOR, creator);
      }

      Map<String, ImportInfoDto> importInfoMap = null;
      if (!StringUtils.isEmpty(exec.getImportInfo())) {
        TypeFactory typeFactory = jsonMapper.getTypeFactory();
        importInfoMap = jsonMapper.readValue(exec.getImportInfo(),
          typeFactory.constructMapType(HashMap.class, String.class, ImportInfoDto.class)
        );
      } else {
        importInfoMap = new HashMap<String, ImportInfoDto>();
      }
      execContext.put(EXEC_MAP_KEY_IMPORT_INFO, importInfoMap);

      // execute sub tasks
      for (int i = runningSubTask.getSubTaskIndex(); i < subTaskList.length; i++) {
        SubTask subTask = subTaskMap.get(runningSubTask.getTaskType());

        if (subTask == null) {
          logger.error("SubTask not found. Unsupported task type : " + runningSubTask.getTaskType());
          return;
        }

        // execute sub task
        execContext.put(EXEC_MAP_KEY_SUB_TASK_INFO, runningSubTask);
        execContext.put(EXEC_MAP_KEY_RETRY_COUNT, exec.getRetryCount());
        execContext.put(EXEC_MAP_KEY_EXEC_BEAN, new TaskExecBean(exec));
        SubTaskResultDto result = subTask.execute(execContext);
        // update last exec time
        now = new Date();

        // update task execution based on the result
        if (!TaskResultEnum.SUCCESSFUL.value().equals(result.getResult())) {
          // change result to FAILED
          exec.setLastEDatetime(now);
          exec.setResult(TaskResultEnum.FAILED.value());
          exec.setResultDetail(result.getResultDetail());
          exec.setSyncStatus(OnOffEnum.OFF.value());

          // A null result means no retry: retry is off, a limit is missing, or a count or duration
          // limit was reached.
          Date nextRetryTime = this.caculateNextRetryTime(exec, result, now);
          if (nextRetryTime != null) {
            // change status to RETRY
            if (exec.getRetryCount() == 0) {
              exec.setRetryInitTime(now);
            }

            exec.setStatus(TaskStatusEnum.RETRY.value());
            exec.setNextRetryTime(nextRetryTime);
            exec.setRetryInterval(result.getRetryInterval());
            exec.setRetryCountLimit(result.getRetryCountLimit());
            exec.setRetryDurationLimit(result.getRetryDurationLimit());

            // update task execution and send jms(updating)
            if (!this.updateTaskExecAndSendJms(exec, now)) {
              return;
            }

            // schedule the retry
            taskHeader = new TaskHeader(exec, false, false);
            taskScheduler.schedule(taskHeader);
          } else {
            // change status to FINISHED
            exec.setStatus(TaskStatusEnum.FINISHED.value());
            exec.setNextRetryTime(null);
            exec.setRetryInterval(null);
            exec.setRetryCountLimit(null);
            exec.setRetryDurationLimit(null);

            // check the task is finished...
            this.checkTaskIsFinished(task, exec.getTaskVersion(), isTriggeredByRunAtOnce);

            // update task execution and send jms(updating)
            if (!this.updateTaskExecAndSendJms(exec, now)) {
              return;
            }
            
          }

          // update group task log result
          this.updateGroupTaskLogResult(exec);
          // output task result
          this.taskResultOutputter.outputTaskResult(task, this.taskId);
          return;
        } else {

          // update import info
          List<ImportInfoDto> importInfoList = result.getImportInfoList();
          if (!importInfoList.isEmpty()) {
            for (ImportInfoDto importInfo : importInfoList) {
              // Keys are dataType followed by folderNo, so a later sub task reporting the same
              // pair replaces the earlier entry. importInfoList must not be null here.
              importInfoMap.put(importInfo.getDataType() + importInfo.getFolderNo(), importInfo);
            }
            exec.setImportInfo(jsonMapper.writeValueAsString(importInfoMap));
          }

          // reset retry info
          exec.setNextRetryTime(null);
          exec.setRetryInterval(null);
          exec.setRetryCountLimit(null);
          exec.setRetryDurationLimit(null);

          // check is last sub task
          if (i + 1 >= subTaskList.length) {
            // change status to FINISHED
            exec.setLastEDatetime(now);
            exec.setStatus(TaskStatusEnum.FINISHED.value());
            exec.setResult(TaskResultEnum.SUCCESSFUL.value());
            exec.setResultDetail(result.getResultDetail());
            exec.setSyncStatus(OnOffEnum.OFF.value());

            // check the task is finished...
            this.checkTaskIsFinished(task, exec.getTaskVersion(), isTriggeredByRunAtOnce);

            // update task execution and send jms(updating)
            boolean isExecuted = this.updateTaskExecAndSendJms(exec, now);

            // delete log if stopped
            if (result.isStoppedWithoutLog()) {
              List<String> deletedIds = new ArrayList<>();
              deletedIds.add(exec.getId());
              groupTaskLogService.delete(deletedIds);
              return;
            } else if (!isExecuted) {
              return;
            }

            // update group task log result
            this.updateGroupTaskLogResult(exec);
            // output task result
            this.taskResultOutputter.outputTaskResult(task, this.taskId);
            logger.debug("finish execute job==============" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(System.currentTimeMillis()));
            return;
          } else {
            // get next running sub task
            runningSubTask = subTaskList[i + 1];
            exec.setRunningSubTask(jsonMapper.writeValueAsString(runningSubTask));
            // Retry state belongs to one sub task, so the count and start time are reset before
            // moving on to the next one.
            exec.setRetryCount(0);
            exec.setRetryInitTime(null);
            exec.setSyncStatus(OnOffEnum.OFF.value());

            // update task execution and send jms(updating)
            boolean isExecuted = this.updateTaskExecAndSendJms(exec, now);

            // delete log if stopped
            if (result.isStoppedWithoutLog()) {
              List<String> deletedIds = new ArrayList<>();
              deletedIds.add(exec.getId());
              groupTaskLogService.delete(deletedIds);
              return;
            } else if (!isExecuted) {
              return;
            }
          }
        }
      }
    } catch (Throwable t) {
      logger.error("Exception while executing group task execute job.", t);
      // An execution left in progress is finished as failed, with its end time and log result.
      if (exec != null && TaskStatusEnum.IN_PROGRESS.value().equals(exec.getStatus())) {
        Date now = new Date();
        exec.setLastEDatetime(now);
        exec.setStatus(TaskStatusEnum.FINISHED.value());
        exec.setResult(TaskResultEnum.FAILED.value());
        exec.setSyncStatus(OnOffEnum.OFF.value());
        if (this.updateTaskExecAndSendJms(exec, now)) {
          this.updateGroupTaskLogResult(exec);
        }
      }
    }

    logger.debug("END job");
  }

  /**
   * Update group task log result.
   *
   * @param taskExec TaskExec
   */
  private void updateGroupTaskLogResult(TaskExec taskExec) {
    try {
      GroupTaskLog log = new GroupTaskLog();
      log.setId(this.taskId);
      log.setbDatetime(taskExec.getLastBDatetime());
      log.seteDatetime(taskExec.getLastEDatetime());
      log.setResult(taskExec.getResult());
      log.setResultDetail(taskExec.getResultDetail());
      groupTaskLogService.updateResult(log);
    } catch (Exception e) {
      logger.error("Exception while updating group task log.", e);
    }
  }

  /**
   * Update task execution and send jms if the task is scheduled.
   *
   * @param taskExec the taskexec
   */
  private boolean updateTaskExecAndSendJms(TaskExec taskExec, Date now) {
    // Returns true only when exactly one row matched the expected version. The JMS notice is sent
    // only after a successful write and only for scheduled tasks.
    int count = taskExecService.updateWithVersion(taskExec, now);
    if (count == 1) {
      if (OnOffEnum.ON.value().equals(taskExec.getTask().getIsScheduled())) {
        jmsSender.sendTaskExecUpdated(taskExec);
      }
      return true;
    }
    logger.info("Task exec is out of date before updating.");
    return false;
  }

  /**
   * Check whether the task is finished and mark it as finished if so.
   *
   * @param task the task
   */
  private boolean checkTaskIsFinished(
    Task task, Date taskVersion, boolean isTriggeredByRunAtOnce
  ) {

    boolean isFinished = false;

    // A ONCE task ends after its triggered run; a run-at-once execution does not end it.
    if (TaskTriggerTypeEnum.ONCE.value().equals(task.getTriggerType())) {
      if (!isTriggeredByRunAtOnce) {
        isFinished = true;
      }
    } else {
      // Example: with an end count of 5, the task ends once its exec count reaches 5 or more.
      if (ScheduleEndTypeEnum.BY_COUNT.value().equals(task.getScheduleEndType())
          && task.getScheduleEndCount() <= task.getExecCount()) {
        isFinished = true;
      } else if (ScheduleEndTypeEnum.BY_TIME.value().equals(task.getScheduleEndType())
        && task.getNextExecTime() == null) {
        isFinished = true;
      }

      // The task is not marked finished while any of its executions waits in RETRY, because those
      // retries may still run.
      if (isFinished) {
        // check whether there are running retry tasks
        CommonFilter commonFilter = new CommonFilter();
        commonFilter.addExact("task.id", task.getId());
        commonFilter.addExact("status", TaskStatusEnum.RETRY.value());
        List<TaskExec> taskExecs = taskExecService.list(commonFilter, null);
        if (!taskExecs.isEmpty()) {
          isFinished = false;
        }
      }
    }

    if (isFinished) {
      // The update is guarded by the task version, so a task edited in the meantime is not marked
      // finished.
      int count = taskService.updateIsFinished(task.getId(), taskVersion);
      if (count == 1) {
        task.setIsFinished(OnOffEnum.ON.value());
        return true;
      } else {
        logger.info("Task is out of date before updating.");
      }
    }
    
    return false;
  }

  /**
   * Caculate next retry time.
   *
   * @param exec TaskExec
   * @param subTaskResult SubTaskResultDto
   * @param now current
   * @return next retry time
   */
  private Date caculateNextRetryTime(TaskExec exec, SubTaskResultDto subTaskResult, Date now) {
    // retry disabled
    if (OnOffEnum.OFF.value().equals(exec.getTask().getCanRetry())) {
      return null;
    }

    Integer retryInterval = subTaskResult.getRetryInterval();
    Integer retryCountLimit = subTaskResult.getRetryCountLimit();
    Integer retryDurationLimit = subTaskResult.getRetryDurationLimit();
    if (retryInterval == null || retryCountLimit == null || retryDurationLimit == null) {
      return null;
    }

    // Example: with a limit of 3, retry counts 0, 1 and 2 schedule a retry, and count 3 stops
    // retrying.
    if (exec.getRetryCount() >= retryCountLimit) {
      // retry count out of limit...
      this.doRetryThresholdStrategy(subTaskResult);
      return null;
    }

    GregorianCalendar appointed = new GregorianCalendar();
    appointed.setTime(now);
    // Example: a failure at 10:00 with an interval of 15 minutes gives a next retry at 10:15.
    appointed.add(Calendar.MINUTE, retryInterval);
    Date nextRetryTime = appointed.getTime();

    Date retryStartTime = exec.getRetryInitTime();
    if (retryStartTime != null) {
      GregorianCalendar end = new GregorianCalendar();
      end.setTime(retryStartTime);
      end.add(Calendar.MINUTE, retryDurationLimit);
      Date retryEndTime = end.getTime();

      // Example: if retries started at 10:00 with a duration limit of 60 minutes, a next retry at
      // 11:05 is past 11:00 and is not scheduled. A retry exactly at the end time is still
      // allowed.
      if (retryEndTime.before(nextRetryTime)) {
        // retry duration out of limit...
        this.doRetryThresholdStrategy(subTaskResult);
        return null;
      }
    }

    return nextRetryTime;
  }

  /**
   * Do retry threshold strategy.
   *
   * @param subTaskResult SubTaskResultDto
   */
  private void doRetryThresholdStrategy(SubTaskResultDto subTaskResult) {
    String key = subTaskResult.getRetryStrategyKey();
    // Without a strategy key, reaching a limit only ends the retries.
    if (StringUtils.isEmpty(key)) {
      return;
    }
    // The key must name a bean in the strategy map; an unknown key gives null here.
    RetryThresholdStrategy strategy = retryThresholdStrategyMap.get(key);
    strategy.operate(subTaskResult.getRetryThresholdStrategyParam());
  }

  public String getTaskId() {
    return taskId;
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }
}
