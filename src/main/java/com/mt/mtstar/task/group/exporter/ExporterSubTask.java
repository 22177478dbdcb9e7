/*
 * Runs one export sub-task: it loads the export settings, clears a scratch folder, writes a
 * configuration file, has the split and parse managers produce the data, then uploads the output
 * to a remote destination or copies it to a local path. execute wraps processExport in an
 * ExportLog and, for scheduled runs, stores start and end group-task log details. processExport
 * reports its outcome by changing the SubTaskResultDto carried inside ExportParam, which execute
 * then reads. Progress goes out over JMS as export-status updates when no TaskExecBean is present,
 * and as a task-exec update otherwise.
 */
package com.mt.mtstar.task.group.exporter;

import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.SyncStatusEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.common.util.VfsTool;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.ExportCancelTaskSet;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.ExportLog;
import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.domain.entity.GroupTaskLogDetail;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.entity.TaskExport;
import com.mt.mtstar.domain.jms.ExportParseStatusBean;
import com.mt.mtstar.domain.jms.ExportStatusBean;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.task.TaskExportService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.group.SubTask;

import java.io.File;
import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExporterSubTask implements SubTask {
    private static final Logger logger = LoggerFactory.getLogger(ExporterSubTask.class);

    public static final int SPLIT_PERCENT = 60;
    public static final int PARSE_PERCENT = 40;
    public static final int BATCH_SIZE = 500;
    public static final int MAX_PARSE_ERROR_COUNT = 500;
    /**
     * Resolved once from the JVM working directory, so a working directory of /opt/app gives
     * /opt/app/export/ with a trailing separator. processExport deletes this whole directory at
     * the start of every run, so nothing else should be kept in it.
     */
    public static final String EXPORT_DIR_PATH = System.getProperty("user.dir") +
            File.separator + "export" +
            File.separator;
    public static final String CONFIG_FILE_NAME = "MTExportConfig.xml";

    public static final String PARSED_DATA_FOLDER_NAME = "parsed";

    public static final String LOG_FOLDER_NAME = "log";
    public static final String PARSE_RESULT_FILE_NAME = "ParseResult.xml";

    @Resource
    private TaskExportService taskExportService;
    @Resource
    private TaskService taskService;
    @Resource
    private GroupTaskLogDetailService groupTaskLogDetailService;
    @Resource
    private JmsSender jmsSender;
    @Resource
    private ExportFileGenerator exportFileGenerator;
    @Resource
    private ExportSplitManager exportSplitManager;
    @Resource
    private ExportParseManager exportParseManager;

    @Override
    public SubTaskResultDto execute(Map<String, Object> context) {
        // These casts and lookups sit outside the try block, so a wrong type under any of these
        // context keys throws to the caller instead of producing a failed result.
        SubTaskDto subTask = (SubTaskDto) context.get("subTaskInfo");
        Short isScheduled = (Short) context.get("isScheduled");
        TaskExecBean taskExecBean = null;
        // execBean is read only when isScheduled equals ON. Otherwise taskExecBean stays null, and
        // processExport takes that as the signal to send export progress messages.
        if (OnOffEnum.ON.value().equals(isScheduled)) {
            taskExecBean = (TaskExecBean) context.get("execBean");
        }
        String taskExecId = (String) context.get("taskExecId");

        SubTaskResultDto result = new SubTaskResultDto();
        try {
            // get the task export object
            TaskExport taskExport = taskExportService.find(subTask.getId());

            ExportLog exportLog = new ExportLog();
            exportLog.setTask(taskExport.getTask());
            exportLog.setStoreNo(0);
            TaskExec taskExec = new TaskExec();
            taskExec.setId(taskExecId);
            exportLog.setTaskExec(taskExec);

            // The start time is taken before processExport runs, so the start log detail reflects
            // when the work began.
            exportLog.setbDatetime(new Date());
            ExportParam exportParam = new ExportParam(taskExport, taskExecBean);
            exportParam.setSubTaskResult(result);
            processExport(exportParam);

            // These values are copied after processExport returns, because processExport records
            // success or failure only by changing the shared result object.
            exportLog.setContentType(exportParam.getExportDataType());
            exportLog.seteDatetime(new Date());
            exportLog.setResult(result.getResult());
            exportLog.setResultDetail(result.getResultDetail());

            // A scheduled run writes two detail records. The start record has an empty remark. The
            // end record carries the per-type success/failure summary that processExport built
            // after parsing.
            if (OnOffEnum.ON.value().equals(isScheduled)) {
                groupTaskLogDetailService.create(createGroupTaskLogDetail(true, exportLog,""));
                groupTaskLogDetailService.create(createGroupTaskLogDetail(false, exportLog, exportParam.getExportResultDetail()));
            }
        } catch (Exception e) {
            logger.error("Exception while executing exporter sub-task", e);
            ExportStatusBean statusBean = new ExportStatusBean();
            statusBean.setId((String) context.get("taskId"));
            // This catch handles failures outside processExport, such as a null TaskExport, which
            // makes the ExportLog setup throw. It marks the result as an unknown error and
            // publishes a failure status under the context's taskId only when isScheduled compares
            // equal to OFF.
            setTaskResultFailed(result, TaskResultDetailEnum.UNKNOWN_ERROR_TYPE.value(), isScheduled == OnOffEnum.OFF.value(), statusBean);
        }
        return result;
    }

    private void processExport(ExportParam exportParam) {
        String taskId = exportParam.getTaskId();
        SubTaskResultDto result = exportParam.getSubTaskResult();
        // A null TaskExecBean means an unscheduled run. Such runs publish ExportStatusBean
        // updates, both on failure and on success.
        boolean shouldSendProgress = exportParam.getTaskExecBean() == null;
        try {
            ExportStatusBean statusBean = new ExportStatusBean();
            statusBean.setId(taskId);
            // A cancellation checkpoint. A cancelled run is marked failed with EXPORT_CANCEL, and
            // the id is removed from ExportCancelTaskSet so the cancel flag does not linger. The
            // same check is repeated between each stage up to parsing. There is none after
            // parsing, so a cancel that arrives during parse or delivery does not stop them.
            if (ExportCancelTaskSet.isCancelled(taskId)) {
                setTaskResultFailed(result, TaskResultDetailEnum.EXPORT_CANCEL.value(), shouldSendProgress, statusBean);
                ExportCancelTaskSet.tryRemove(taskId);
                return;
            }

            File exportDirectory = new File(EXPORT_DIR_PATH);
            // Removing the previous run's scratch output keeps stale files from mixing with the
            // files this run generates.
            if (exportDirectory.exists()) {
                try {
                    FileUtils.deleteQuietly(exportDirectory);
                } catch (Exception e) {
                    setTaskResultFailed(result, TaskResultDetailEnum.EXPORT_PARSER_EXPORT_FILE_WRITE_ERROR.value(), shouldSendProgress, statusBean);
                    return;
                }
            }

            if (ExportCancelTaskSet.isCancelled(taskId)) {
                setTaskResultFailed(result, TaskResultDetailEnum.EXPORT_CANCEL.value(), shouldSendProgress, statusBean);
                ExportCancelTaskSet.tryRemove(taskId);
                return;
            }

            // A false return from the generator is reported as a configuration-load error, and the
            // later stages are skipped.
            boolean configResult = exportFileGenerator.generateConfigFile(exportParam);
            if (!configResult) {
                setTaskResultFailed(result, TaskResultDetailEnum.IMPORT_EXPORT_PARSER_LOAD_CONFIGURATION_ERROR.value(), shouldSendProgress, statusBean);
                return;
            }

            if (ExportCancelTaskSet.isCancelled(taskId)) {
                setTaskResultFailed(result, TaskResultDetailEnum.EXPORT_CANCEL.value(), shouldSendProgress, statusBean);
                ExportCancelTaskSet.tryRemove(taskId);
                return;
            }

            // On failure, the split stage's own detail code and status bean are what get recorded
            // and published, not the local statusBean.
            ExportStatusBean exportStatusBean = exportSplitManager.doSplit(exportParam);

            if (TaskResultEnum.FAILED.value().equals(exportStatusBean.getResult())) {
                setTaskResultFailed(result, exportStatusBean.getResultDetail(), shouldSendProgress, exportStatusBean);
                return;
            }

            if (ExportCancelTaskSet.isCancelled(taskId)) {
                setTaskResultFailed(result, TaskResultDetailEnum.EXPORT_CANCEL.value(), shouldSendProgress, statusBean);
                ExportCancelTaskSet.tryRemove(taskId);
                return;
            }

            //call parser
            exportStatusBean = exportParseManager.doParse(exportParam);

            // Builds one entry per parsed type. For example, type A with 3 written and 1 failed,
            // plus type B with 5 and 0, gives "A(Success:3,Failed:1),B(Success:5,Failed:0)" once
            // the trailing comma is removed. An empty list gives an empty string. The summary is
            // stored before the failure check, so execute still logs it when parsing failed.
            StringBuilder exportResultBuilder = new StringBuilder();
            for (ExportParseStatusBean writeStatusBean : exportStatusBean.getParseResultList()) {
                exportResultBuilder.append(writeStatusBean.getImportType()).append("(Success:")
                        .append(writeStatusBean.getWriteSuccessCount()).append(",Failed:")
                        .append(writeStatusBean.getWriteFailCount()).append("),");
            }
            if (exportResultBuilder.length() > 0) {
                exportResultBuilder.deleteCharAt(exportResultBuilder.length() - 1);
            }
            exportParam.setExportResultDetail(exportResultBuilder.toString());

            if (TaskResultEnum.FAILED.value().equals(exportStatusBean.getResult())) {
                setTaskResultFailed(result, exportStatusBean.getResultDetail(), shouldSendProgress, exportStatusBean);
                return;
            }

            // upload to the remote destination
            if ("REMOTE".equals(exportParam.getTaskExport().getDestDatafileUrlType())) {
                VfsTool vfsTool = VfsTool.create(exportParam.getTaskExport().getDestDatafilePath(),
                        exportParam.getTaskExport().getRemoteLoginName(),
                        exportParam.getTaskExport().getRemoteLoginPwd(),
                        exportParam.getTaskExport().getRemoteTransMode());
                try {
                    if (vfsTool != null && vfsTool.tryConnect()) {
                        // The remote name keeps the configured base name and extension and inserts
                        // a millisecond timestamp in parentheses, so "data.xml" becomes
                        // "data(<timestamp>).xml". This keeps each upload from overwriting an
                        // earlier one.
                        String fileName = FilenameUtils.getBaseName(vfsTool.getVfsBean().getFileName())
                                + DateUtils.date2String(new Date(), "(yyyyMMddHHmmssSSS)")
                                + "." + FilenameUtils.getExtension(vfsTool.getVfsBean().getFileName());
                        // The source is the working output path held by ExportParam, not the
                        // configured destination. The target is the destination's folder joined
                        // with "/" and the timestamped name.
                        boolean isUploaded = vfsTool.upload(exportParam.getDestDatafilePath(), vfsTool.getVfsBean().getFolderPath() + "/" + fileName);
                        if (!isUploaded) {
                            setTaskResultFailed(result, TaskResultDetailEnum.EXPORT_FTP_WRITE_ERROR.value(), shouldSendProgress, exportStatusBean);
                            return;
                        }
                    } else {
                        logger.error("Failed to connect to {}", exportParam.getTaskExport().getDestDatafilePath());
                        setTaskResultFailed(result, TaskResultDetailEnum.EXPORT_FTP_WRITE_ERROR.value(), shouldSendProgress, exportStatusBean);
                        return;
                    }
                } finally {
                    // Disconnecting in finally releases the connection even on the early returns
                    // after a failed upload or connect.
                    if (vfsTool != null) {
                        vfsTool.disconnect();
                    }
                }
            } else { // copy to the local destination
                // The working output path from ExportParam is copied to the TaskExport's
                // configured path. A timestamp is appended to the target only when a TaskExecBean
                // is present, so scheduled runs create a new file each time while manual runs
                // overwrite the same path.
                File tempfile = new File(exportParam.getDestDatafilePath());
                String filePath = exportParam.getTaskExport().getDestDatafilePath();
                if (exportParam.getTaskExecBean() != null) {
                    String path = FilenameUtils.getFullPath(filePath);
                    String fileName = FilenameUtils.getBaseName(filePath);
                    String fileExtension = FilenameUtils.getExtension(filePath);
                    filePath = path + fileName + DateUtils.date2String(new Date(), "(yyyyMMddHHmmssSSS)") + "." + fileExtension;
                }
                try {
                    // The parse output can be a directory, in which case it is copied as a tree
                    // instead of as a single file.
                    if (tempfile.isDirectory()) {
                        FileUtils.copyDirectory(tempfile, new File(filePath));
                    } else {
                        FileUtils.copyFile(tempfile, new File(filePath));
                    }
                } catch (Exception e) {
                    logger.error("Exception while copy export file.", e);
                    setTaskResultFailed(result, TaskResultDetailEnum.EXPORT_PARSER_EXPORT_FILE_WRITE_ERROR.value(), shouldSendProgress, exportStatusBean);
                    return;
                }
            }

            // Success is recorded only after delivery has finished.
            result.setResult(TaskResultEnum.SUCCESSFUL.value());
            if (shouldSendProgress) {
                jmsSender.sendExportUpdated(exportStatusBean);
            } else {
                jmsSender.sendTaskExecUpdated(exportParam.getTaskExecBean());
            }
        } catch (Exception e) {
            logger.error("Exception while executing exporter sub-task", e);
            // Progress is not sent here, so passing a null bean is allowed: setTaskResultFailed
            // touches the bean only when the flag is true.
            setTaskResultFailed(result, TaskResultDetailEnum.UNKNOWN_ERROR_TYPE.value(), false, null);
        }
    }

    /**
     * The result object is always marked failed with the given detail code. When
     * shouldSendProgress is true, statusBean must be non-null, because it is updated and sent.
     */
    private void setTaskResultFailed(SubTaskResultDto result, Integer resultDetail, boolean shouldSendProgress, ExportStatusBean statusBean) {
        result.setResult(TaskResultEnum.FAILED.value());
        result.setResultDetail(resultDetail);
        if (shouldSendProgress) {
            statusBean.setResult(TaskResultEnum.FAILED.value());
            statusBean.setResultDetail(resultDetail);
            jmsSender.sendExportUpdated(statusBean);
        }
    }

    /**
     * Links the detail to its group log through the task-exec id. The start variant carries the
     * begin time, while the end variant carries the end time, the summary remark and the result
     * codes. The detail is marked as not an operation log and not yet synchronized.
     */
    private GroupTaskLogDetail createGroupTaskLogDetail(boolean isStart, ExportLog exportLog, String resultDetail) {
        // fill group task log
        GroupTaskLog groupTaskLog = new GroupTaskLog();
        groupTaskLog.setId(exportLog.getTaskExec().getId());
        // Create TaskLogDetail object
        GroupTaskLogDetail groupTaskLogDetail = new GroupTaskLogDetail();
        groupTaskLogDetail.setGroupTaskLog(groupTaskLog);
        groupTaskLogDetail.setIsOpLog(OnOffEnum.OFF.value());
        groupTaskLogDetail.setSubtaskType(GroupTaskLogSubTaskTypeEnum.EXPORT.value());
        groupTaskLogDetail.setContentType(exportLog.getContentType());
        // The enum's value is narrowed to a short to fit the detail's sync-status field.
        groupTaskLogDetail.setSyncStatus(SyncStatusEnum.UNSYNCHRONIZED.value().shortValue());
        if (isStart) {
            groupTaskLogDetail.setLogDatetime(exportLog.getbDatetime());
            groupTaskLogDetail.setIsSubtaskStart(OnOffEnum.ON.value());
        } else {
            groupTaskLogDetail.setLogDatetime(exportLog.geteDatetime());
            groupTaskLogDetail.setIsSubtaskStart(OnOffEnum.OFF.value());
            groupTaskLogDetail.setRemark(resultDetail);
            groupTaskLogDetail.setResult(exportLog.getResult());
            groupTaskLogDetail.setResultDetail(exportLog.getResultDetail());
        }
        return groupTaskLogDetail;
    }
}
