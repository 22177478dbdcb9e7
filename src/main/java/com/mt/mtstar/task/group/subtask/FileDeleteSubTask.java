/*
 * Deletes the path named by a stored file-delete task, either on a remote host through VfsTool or
 * on the local file system, and reports the outcome as a SubTaskResultDto. For scheduled runs, a
 * start log detail is written before any work and an end log detail with the final result and
 * detail is written in a finally block, so both appear even when the deletion throws. Any failure
 * sets FAILED with a detail code; otherwise the result falls back to SUCCESSFUL.
 */
package com.mt.mtstar.task.group.subtask;

import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.VfsTool;
import com.mt.mtstar.domain.business.GroupTaskLogDetailBuilder;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.TaskFileDelete;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.task.TaskFileDeleteService;
import com.mt.mtstar.task.group.SubTask;

import java.io.File;
import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.vfs2.FileObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This class is used to implement the file deleting task.
 */
public class FileDeleteSubTask implements SubTask {
  private static final Logger logger = LoggerFactory.getLogger(FileDeleteSubTask.class);

  @Resource
  private TaskFileDeleteService taskFileDeleteService;
  @Resource
  private GroupTaskLogDetailService groupTaskLogDetailService;

  @Override
  public SubTaskResultDto execute(Map<String, Object> context) {
    // isScheduled is compared with OnOffEnum.ON, so a null or any other value skips both log
    // details.
    SubTaskDto subTask = (SubTaskDto) context.get("subTaskInfo");
    Short isScheduled = (Short) context.get("isScheduled");
    String taskExecId = (String) context.get("taskExecId");

    SubTaskResultDto result = new SubTaskResultDto();
    logger.info("File delete task begins...");
    try {
      if (OnOffEnum.ON.value().equals(isScheduled)) {
        groupTaskLogDetailService
            .create(GroupTaskLogDetailBuilder.createStartDetail(taskExecId,
                GroupTaskLogSubTaskTypeEnum.FILE_DELETE, new Date()));
      }
      
      // Any exception from here on, in either branch, is caught below and turned into FAILED with
      // FILE_DELETE_FAILED.
      TaskFileDelete taskFileDelete = taskFileDeleteService.find(subTask.getId());
      String filePath = taskFileDelete.getDestDatafilePath();
      if ("REMOTE".equals(taskFileDelete.getDestDatafileUrlType())) {
        VfsTool vfsTool = VfsTool.create(taskFileDelete.getDestDatafilePath(),
            taskFileDelete.getRemoteLoginName(), taskFileDelete.getRemoteLoginPwd(),
            taskFileDelete.getRemoteTransMode());
        try {
          if (vfsTool != null && vfsTool.tryConnect()) {
            FileObject fileObj = vfsTool.findFile();
            // A remote file that is already gone only sets FILE_NOT_EXIST and leaves the result
            // null, so the check after the branches reports it as SUCCESSFUL.
            if (fileObj.exists()) {
              boolean isDeleted = fileObj.delete();
              if (!isDeleted) {
                result.setResult(TaskResultEnum.FAILED.value());
                result.setResultDetail(TaskResultDetailEnum.FILE_DELETE_FAILED.value());
              }
            } else {
              result.setResultDetail(TaskResultDetailEnum.FILE_NOT_EXIST.value());
            }
          } else {
            result.setResult(TaskResultEnum.FAILED.value());
            result.setResultDetail(TaskResultDetailEnum.FTP_CONNECT_ERROR.value());
          }

        } finally {
          // A null vfsTool was reported as FTP_CONNECT_ERROR above; disconnect runs whether
          // connecting, finding or deleting succeeded or threw.
          if (vfsTool != null) {
            // Disconnect from FTP server.
            vfsTool.disconnect();
          }
        }
      } else {
        // deleteQuietly removes a directory with its contents and returns false instead of
        // throwing, also when nothing exists at the path, so a missing local file ends as FAILED.
        boolean isSuccess = FileUtils.deleteQuietly(new File(filePath));
        if (!isSuccess) {
          result.setResult(TaskResultEnum.FAILED.value());
          result.setResultDetail(TaskResultDetailEnum.FILE_DELETE_FAILED.value());
        }
      }

      // The result is still null only when no branch recorded a failure, e.g. a deleted local file
      // or a missing remote file.
      if (result.getResult() == null) {
        result.setResult(TaskResultEnum.SUCCESSFUL.value());
      }
    } catch (Exception e) {
      logger.error("Exception while deleting file.", e);

      result.setResult(TaskResultEnum.FAILED.value());
      result.setResultDetail(TaskResultDetailEnum.FILE_DELETE_FAILED.value());
    } finally {
      // Runs after the remote disconnect and after the catch, so the end detail records the final
      // result, including FAILED from an exception.
      if (OnOffEnum.ON.value().equals(isScheduled)) {
        groupTaskLogDetailService.create(GroupTaskLogDetailBuilder.createEndDetail(taskExecId,
            GroupTaskLogSubTaskTypeEnum.FILE_DELETE, new Date(), result.getResult(),
            result.getResultDetail()));
      }
    }
    logger.info("File delete task ends...");

    return result;
  }
}
