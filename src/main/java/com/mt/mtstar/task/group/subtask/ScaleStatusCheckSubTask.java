/*
 * Checks the online status of the scales picked by the default monitor filter, passes the results
 * to ScaleStatusCheckUpdater, which returns the scales to update, and publishes those scales over
 * JMS. For scheduled runs it also writes a padded, localized per-scale table as the remark of the
 * end log detail. Progress goes out over JMS at 10, 60, 80 and 90 percent, but only for scheduled
 * runs, since only then is an exec bean taken from the context. The checker's isFirstRun value is
 * handed to the updater, and setRunned is called only after the update and the table succeed.
 */
package com.mt.mtstar.task.group.subtask;

import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.ScaleOnlineStatusEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.GroupTaskLogDetailBuilder;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.GroupTaskLogDetail;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.filter.ScaleFilter;
import com.mt.mtstar.domain.jms.ScaleUpdatedBean;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.service.device.ScaleService;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.task.group.SubTask;
import com.mt.mtstar.task.scalestatus.ScaleStatusBean;
import com.mt.mtstar.task.scalestatus.ScaleStatusCheckUpdater;
import com.mt.mtstar.task.scalestatus.ScaleStatusChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.util.StringUtils;

/**
 * 
 * 
 * This class is used to execute task of scale status check.
 *
 */
public class ScaleStatusCheckSubTask implements SubTask {
  private static final Logger logger = LoggerFactory.getLogger(ScaleStatusCheckSubTask.class);

  @Resource
  private GroupTaskLogDetailService groupTaskLogDetailService;
  @Resource
  private ScaleService scaleService;
  @Resource
  private ScaleStatusChecker scaleStatusChecker;
  @Resource
  private ScaleStatusCheckUpdater scaleStatusCheckUpdater;
  @Resource
  private JmsSender jmsSender;
  @Resource
  protected MessageSource messageSource;

  /**
   * Message keys for the localized column labels of the remark table, resolved with the locale
   * from SystemConfigSettings.
   */
  private static final String RESOURCE_NAME_SCALE_NO = "ui_fields_scale_no";
  private static final String RESOURCE_NAME_SCLAE_NAME = "ui_fields_scale_name";
  private static final String RESOURCE_NAME_SCLAE_IP = "ui_fields_scale_ip";
  private static final String RESOURCE_NAME_SCLAE_ONLINE_STATUS = "ui_fields_scale_online_status";


  @Override
  public SubTaskResultDto execute(Map<String, Object> context) {
    
    Short isScheduled = (Short) context.get("isScheduled");
    // Stays null for unscheduled runs, which makes every sendProgress call a no-op.
    TaskExecBean taskExecBean = null;
    if (OnOffEnum.ON.value().equals(isScheduled)) {
      taskExecBean = (TaskExecBean) context.get("execBean");
    }
    String taskExecId = (String) context.get("taskExecId");
    
    SubTaskResultDto result = new SubTaskResultDto();
    logger.info("Scale status check subtask begins...");
    
    // Declared outside the try so the finally block can store it as the remark; it stays empty
    // when no scales or no status results were found, and may hold a partial table if an exception
    // hits while it is written.
    StringBuilder scaleStatusResult = new StringBuilder();
    try {
      if (OnOffEnum.ON.value().equals(isScheduled)) {
        groupTaskLogDetailService
            .create(GroupTaskLogDetailBuilder.createStartDetail(taskExecId,
                GroupTaskLogSubTaskTypeEnum.SCALE_STATUS_CHECK, new Date()));
      }

      // Set filtering condition.
      ScaleFilter filter = ScaleFilter.buildMonitorFromDefaultFolder();

      // Get list of scales.
      List<Scale> scales = scaleService.list(filter, null);
      sendProgress(taskExecBean, 10);
      
      // An empty scale list counts as success with NO_SCALE, and checkStatus is never called.
      if (scales.isEmpty()) {
        logger.info("No scales found to check status.");
        result.setResult(TaskResultEnum.SUCCESSFUL.value());
        result.setResultDetail(TaskResultDetailEnum.NO_SCALE.value());
      } else {
        // Check the status of each scale.
        Map<String, ScaleStatusBean> resultMap = scaleStatusChecker.checkStatus(scales);
        sendProgress(taskExecBean, 60);
        
        // Scales existed but the checker returned no entries, so this is reported as a failure
        // rather than a success.
        if (resultMap.isEmpty()) {
          logger.error("No scale status results found.");
          result.setResult(TaskResultEnum.FAILED.value());
          result.setResultDetail(TaskResultDetailEnum.SCALE_STATUS_CHECK_NO_RESULTS.value());
        } else {
          // Only the scales returned by the updater appear in the table and in the JMS message,
          // not every checked scale.
          List<Scale> scalesToUpdateList = scaleStatusCheckUpdater.updateScaleStatus(resultMap,
              scaleStatusChecker.isFirstRun());

          Locale locale = SystemConfigSettings.getInstance().getLocale();
          String scaleNo = messageSource.getMessage(RESOURCE_NAME_SCALE_NO, null, locale);
          String scaleName = messageSource.getMessage(RESOURCE_NAME_SCLAE_NAME, null, locale);
          String scaleIp = messageSource.getMessage(RESOURCE_NAME_SCLAE_IP, null, locale);
          String scaleOnlineStatus = messageSource.getMessage(RESOURCE_NAME_SCLAE_ONLINE_STATUS, null, locale); 
          String lineSeparator = System.getProperty("line.separator");
          List<String> scaleNoList = new ArrayList<String>();
          List<String> scaleNameList = new ArrayList<String>();
          List<String> scaleIpList = new ArrayList<String>();
          
          for(Scale scale : scalesToUpdateList){
            scaleNoList.add(String.valueOf(scale.getScaleNo()));
            scaleNameList.add(scale.getScaleName());
            scaleIpList.add(scale.getScaleIp());
          }
          
          // Orders strings by length alone, so Collections.max picks the longest value of each
          // column; e.g. numbers 7, 12 and 305 give a width of 3.
          Comparator<String> stringComparator = new Comparator<String>(){
            @Override
            public int compare(String o1, String o2) {
              return (o1.length() - o2.length());
            }
          };
          
          // An empty list (no scale to update) has no widest value; its lines are not written.
          String maxScaleNo = scaleNoList.isEmpty() ? "" : Collections.max(scaleNoList,stringComparator);
          String maxScaleName = scaleNameList.isEmpty() ? "" : Collections.max(scaleNameList,stringComparator);
          String maxScaleIp = scaleIpList.isEmpty() ? "" : Collections.max(scaleIpList,stringComparator);
          
          
          // Each row begins with a line separator, so the remark starts with a newline, and each
          // value is left-aligned with a %-Ns pattern at its column width; with width 3, number 7
          // becomes 7 followed by two spaces, so the later label:value pairs line up.
          for(Scale scale : scalesToUpdateList){
            scaleStatusResult.append(lineSeparator)
                             .append(scaleNo)
                             .append(":").append(String.format("%-" + maxScaleNo.length() + "s", scale.getScaleNo()));
            
            // When every name is empty, the longest name is empty too, and the name pair is left
            // out of all rows.
            if(!StringUtils.isEmpty(maxScaleName)){
              scaleStatusResult.append(" ")
                               .append(scaleName)
                               .append(":")
                               .append(String.format("%-" + maxScaleName.length() + "s", scale.getScaleName()));
            }
            // The status text is the localized message for the resource name that
            // ScaleOnlineStatusEnum maps from the scale's online status.
            scaleStatusResult.append(" ")
                             .append(scaleIp)
                             .append(":")
                             .append(String.format("%-" + maxScaleIp.length() + "s", scale.getScaleIp()))
                             .append(" ")
                             .append(scaleOnlineStatus)
                             .append(":")
                             .append(messageSource.getMessage(ScaleOnlineStatusEnum.getResouceName(scale.getOnlineStatus()),
                                      null, locale));
          }
          sendProgress(taskExecBean, 80);
          
          // Reached only when updating and building the table finished without an exception; an
          // earlier failure skips it.
          scaleStatusChecker.setRunned();
          // update result
          jmsSender.sendScaleUpdated(new ScaleUpdatedBean(scalesToUpdateList));
  
          // Success leaves resultDetail unset, unlike the NO_SCALE case.
          result.setResult(TaskResultEnum.SUCCESSFUL.value());
        }
      }
    } catch (Exception e) {
      logger.error("Exception while check scale status.", e);
      // Any exception after the context reads, including a failed JMS send, ends as FAILED with
      // SCALE_STATUS_CHECK_ERROR.
      result.setResult(TaskResultEnum.FAILED.value());
      result.setResultDetail(TaskResultDetailEnum.SCALE_STATUS_CHECK_ERROR.value());
    } finally {
      // Progress 90 goes out on every scheduled run whatever the outcome, before the end detail is
      // stored with the result, detail and table text.
      sendProgress(taskExecBean, 90);
      if (OnOffEnum.ON.value().equals(isScheduled)) {
        GroupTaskLogDetail groupTaskLogDetail = GroupTaskLogDetailBuilder.createEndDetail(taskExecId,
            GroupTaskLogSubTaskTypeEnum.SCALE_STATUS_CHECK, new Date(), result.getResult(),
            result.getResultDetail());
        groupTaskLogDetail.setRemark(scaleStatusResult.toString());
        groupTaskLogDetailService.create(groupTaskLogDetail);
      }
    }
    logger.info("Scale status check task ends...");

    return result;
  }


  /**
   * Sets the progress on the exec bean and publishes it; a null bean means an unscheduled run, and
   * nothing is sent.
   */
  private void sendProgress(TaskExecBean taskExecBean, int progress) {
    if (taskExecBean != null) {
      taskExecBean.setProgress(progress);
      jmsSender.sendTaskExecUpdated(taskExecBean);
    }
  }
}
