/*
 * Quartz job that refreshes the usage information of enabled scales in the default folder,
 * optionally narrowed to the scale ids listed in its task's sub-tasks. It lists those scales,
 * passes them to ScaleUseChecker, saves what comes back with updateUseInfo, then reloads the same
 * filter and broadcasts the reloaded list over JMS. @DisallowConcurrentExecution stops Quartz from
 * running two executions of the same job at once.
 */
package com.mt.mtstar.task.scaleuse;

import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.filter.ScaleFilter;
import com.mt.mtstar.domain.jms.ScaleUpdatedBean;
import com.mt.mtstar.service.device.ScaleService;
import com.mt.mtstar.service.task.TaskService;

import java.util.List;

import javax.annotation.Resource;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 检测电子秤使用情况工作
 * 
 */
@DisallowConcurrentExecution
public class ScaleUseCheckJob implements Job {

  // Logger
  private static final Logger logger = LoggerFactory.getLogger(ScaleUseCheckJob.class);

  // 任务标识
  private String taskId;

  // 电子秤业务处理
  @Resource
  private ScaleService scaleService;

  // 检测任务业务处理
  @Resource
  private TaskService taskService;

  // 电子秤检测处理
  @Resource
  private ScaleUseChecker scaleUseChecker;

  // JMS 发送器
  @Resource
  private JmsSender jmsSender;

  @Override
  public void execute(JobExecutionContext context) throws JobExecutionException {
    logger.debug("BEGIN job");
    try {
      // taskId must be set through setTaskId before execution; when it is empty, the job stops
      // without querying anything.
      if (StringUtils.isEmpty(taskId)) {
        logger.error("Empty task id. Scale use info check job is terminated.");
        return;
      }
      ScaleFilter filter = ScaleFilter.buildEnabledFromDefaultFolder();
      Task task = taskService.find(taskId);
      // When the task exists and has sub-tasks, its comma-separated ids (e.g. "a,b") restrict the
      // filter to those scale ids; otherwise every enabled scale in the default folder is checked.
      if(task!=null &&  !StringUtils.isEmpty(task.getSubTasks())){
    	  String[] idArray = StringUtils.commaDelimitedListToStringArray(task.getSubTasks());
    	  filter.addWithin("id", idArray);
      }
      // 获取所在分组的启用的电子秤
      List<Scale> scales = scaleService.list(filter,null);
      if (scales.size() == 0) {
        // 没有启用的电子秤，结束
        logger.debug("No scales need use info check.");
        return;
      }
      // 检测电子秤使用情况
      List<Scale> scalesToUpdateList = scaleUseChecker.checkUse(scales);
      // The checker returns an empty list when the whole check fails, so nothing is saved or sent.
      if (scalesToUpdateList.isEmpty()) {
        logger.error("No scale use info results found.");
        return;
      }
      // 更新电子秤使用情况
      scaleService.updateUseInfo(scalesToUpdateList);
      // 发送电子秤更新JMS消息
      scalesToUpdateList = scaleService.list(filter,null);
      jmsSender.sendScaleUpdated(new ScaleUpdatedBean(scalesToUpdateList));
    } catch (Throwable t) {
      logger.error("Exception while executing scale use info check job.", t);
    }
    logger.debug("END job");
  }

  /**
   * @return 检测任务标识

   */
  public String getTaskId() {
    return taskId;
  }

  /**
   * @param taskId 任务标识

   */
  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }
}
