/*
 * Runs one import sub-task of a grouped task. execute reads the sub-task, schedule flag, execution
 * id and creator from the context map, builds an ImportLog and an ImportProcessParam, and passes
 * them to processImport. processImport picks a file generator from the import's source flag and
 * clears the import working directory. It then copies the source, checks whether an import is
 * needed, counts the data and writes config files, parses through ImportParseManager, and writes
 * through a write manager chosen by adaptor module, checking the shared cancellation map between
 * steps. Each failure goes through setTaskResultFailed. Back in execute, the log, its details and,
 * for scheduled runs, a pair of group task log details are saved, unless the result is marked
 * stopped-without-log.
 */
package com.mt.mtstar.task.group.importer;

import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.ImportSourceEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.SyncStatusEnum;
import com.mt.mtstar.common.constant.TaskExecModeEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TaskTriggerTypeEnum;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.ImportCancelTaskMessageMap;
import com.mt.mtstar.domain.business.ImportExportContentInfoDto;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.domain.entity.GroupTaskLogDetail;
import com.mt.mtstar.domain.entity.ImportLog;
import com.mt.mtstar.domain.entity.ImportLogDetail;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.entity.TaskImport;
import com.mt.mtstar.domain.jms.ImportStatusBean;
import com.mt.mtstar.domain.jms.ImportWriteStatusBean;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.service.auth.UserService;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.log.ImportLogDetailService;
import com.mt.mtstar.service.log.ImportLogService;
import com.mt.mtstar.service.task.TaskImportService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.group.SubTask;
import com.mt.mtstar.task.group.importer.adaptor.MTImportAdaptor;
import com.mt.mtstar.task.group.importer.api.MtImportApi;
import com.mt.mtstar.task.group.importer.writemanager.ImportWriteManager;
import com.mt.mtstar.task.group.importer.writemanager.ImportWriteManagerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.util.StringUtils;

/**
 * <p>
 *      Importer sub-task, implements SubTask interface.
 * </p>
 */
public class ImporterSubTask implements SubTask {

    private static final Logger logger = LoggerFactory.getLogger(ImporterSubTask.class);

    /**
     * Parse progress percentage
     */
    public static final int PARSE_PERCENT = 40;

    /**
     * Write progress percentage
     */
    public static final int WRITE_PERCENT = 60;

    /**
     * Batch count of data
     */
    public static final int BATCH_SIZE = 500;

    /**
     * Allowed max error count while parsing
     */
    public static final int MAX_PARSE_ERROR_COUNT = 500;

    /**
     * Import directory
     */
    public static final String IMPORT_DIR_PATH = System.getProperty("user.dir") + File.separator + "import" + File.separator;

    /**
     * Source folder name
     */
    public static final String SOURCE_FOLDER_NAME = "source";

    /**
     * Config file name
     */
    public static final String CONFIG_FILE_NAME = "MTImportConfig.xml";

    /**
     * Parsed data folder name
     */
    public static final String PARSED_DATA_FOLDER_NAME = "parsed";

    /**
     * Log folder name
     */
    public static final String LOG_FOLDER_NAME = "log";

    /**
     * Parse result file name
     */
    public static final String PARSE_RESULT_FILE_NAME = "ParseResult.xml";

    /**
     * Max wait poll count while checking task message received
     */
    public static final int MAX_WAIT_POLL_COUNT = 20;

    /**
     * Wait and poll interval(millisecond) while checking task message received
     */
    public static final int WAIT_POLL_INTERVAL = 1000;

    /**
     * Import task service
     */
    @Resource
    private TaskImportService taskImportService;

    /**
     * Task service
     */
    @Resource
    private TaskService taskService;

    /**
     * Marshaller to be used for XML write
     */
    @Resource(name = "importJaxb2Marshaller")
    private Marshaller marshaller;

    /**
     * Unmarshaller to be used for XML read
     */
    @Resource(name = "importJaxb2Marshaller")
    private Unmarshaller unmarshaller;

    /**
     * JMS sender
     */
    @Resource
    private JmsSender jmsSender;

    /**
     * Import parse manager
     */
    @Resource
    private ImportParseManager importParseManager;

    /**
     * Import write manager factory
     */
    @Resource
    private ImportWriteManagerFactory importWriteManagerFactory;

    /**
     * Group task log detail service
     */
    @Resource
    private GroupTaskLogDetailService groupTaskLogDetailService;

    /**
     * ImportLogService
     */
    @Resource
    private ImportLogService importLogService;

    /**
     * ImportLogDetailService
     */
    @Resource
    private ImportLogDetailService importLogDetailService;

    /**
     * UserService
     */
    @Resource
    private UserService userService;

    /**
     *  Import adaptors map
     */
    @Resource
    private Map<String, MTImportAdaptor> importAdaptorMap;

    /**
     * Fills and returns a new SubTaskResultDto. Exceptions thrown inside the try block end with
     * FAILED and UNKNOWN_ERROR_TYPE instead of propagating, but the context casts before it run
     * unguarded.
     */
    @Override
    public SubTaskResultDto execute(Map<String, Object> context) {

        // Get sub-task info from parameter
        SubTaskDto subTask = (SubTaskDto) context.get("subTaskInfo");

        // Get isScheduled from parameter
        Short isScheduled = (Short) context.get("isScheduled");

        // Get taskExecBean from parameter
        TaskExecBean taskExecBean = null;

        // If task is executed by schedule, read TaskExecBean object from context
        if (OnOffEnum.ON.value().equals(isScheduled)) {
            // The exec bean is read only for scheduled runs, so a manual run keeps it null.
            // Downstream, null means progress is reported with ImportStatusBean messages and the
            // log is flagged manual.
            taskExecBean = (TaskExecBean) context.get("execBean");
        }

        // Get taskExecId from parameter
        String taskExecId = (String) context.get("taskExecId");

        // Get creator
        String creator = (String) context.get("creator");

        // Create sub-task result
        SubTaskResultDto result = new SubTaskResultDto();

        // Covers the lookup, the whole import and all log persistence. A null subTask, a missing
        // TaskImport or a failed user lookup all land in the catch at the end.
        try {

            // Get task import
            TaskImport taskImport = taskImportService.find(subTask.getId());

            // Create import log
            ImportLog importLog = new ImportLog();
            importLog.setTask(taskImport.getTask());
            importLog.setTaskImport(taskImport);
            importLog.setStoreNo(0);
            // A bare TaskExec carrying only the id is enough to link the log to this execution;
            // createGroupTaskLogDetail later reuses this same id as the group task log id.
            TaskExec taskExec = new TaskExec();
            taskExec.setId(taskExecId);
            importLog.setTaskExec(taskExec);
            importLog.setbDatetime(new Date());
            // The log is flagged manual whenever no exec bean exists, which includes a scheduled
            // run whose context held no execBean.
            importLog.setIsManual(taskExecBean == null ? OnOffEnum.ON.value() : OnOffEnum.OFF.value());
            importLog.setIsDetailed(OnOffEnum.OFF.value());
            importLog.setSyncStatus(OnOffEnum.OFF.value());

            // Create import process parameter
            ImportProcessParam importProcessParam = new ImportProcessParam();
            importProcessParam.setTaskImport(taskImport);
            importProcessParam.setTaskExecBean(taskExecBean);
            importProcessParam.setImportLog(importLog);
            // The same result object is shared with processImport and setTaskResultFailed, which
            // set its result and detail in place; execute returns this instance.
            importProcessParam.setResult(result);

            // Main import method
            logger.warn("BEGIN import.");
            // processImport catches its own exceptions, so on most failures control comes back
            // here with a FAILED result and the log is still written.
            processImport(importProcessParam);
            logger.warn("END import.");

            // Stopped without log case
            if (result.isStoppedWithoutLog()) {
                // Set only for a scheduled, repeated task not triggered by file change whose
                // source matched no wildcard; the run counts as SUCCESSFUL and nothing is saved.
                return result;
            }

            // Modify importLog.eDateTime
            importLog.seteDatetime(new Date());
            // Elapsed time is in milliseconds; for example a run from 10:00:00.000 to 10:00:02.500
            // stores 2500.
            importLog.setElapsed((int)(importLog.geteDatetime().getTime() - importLog.getbDatetime().getTime()));
            importLog.setResult(result.getResult());
            importLog.setResultDetail(result.getResultDetail());

            // Set importLog.operator
            // if update by schedule with a creator, operator = Scheduled(LoginName)
            // if update by schedule without a creator, operator = Scheduled
            // if update by manual, operator = task creator's loginName
            if (OnOffEnum.ON.value().equals(isScheduled)) {
                // With a creator id in the context, its login name is looked up; a login "admin"
                // gives operator "Scheduled(admin)". A null user lookup throws and ends in the
                // catch below.
                if (!StringUtils.isEmpty(creator)) {
                    creator = userService.find(creator).getLoginName();
                    importLog.setOperator("Scheduled(" + creator + ")");
                } else {
                    importLog.setOperator("Scheduled");
                }
            } else {
                // Manual runs ignore the context creator and use the login name of the task's own
                // creator.
                creator = userService.find(taskImport.getTask().getCreator()).getLoginName();
                importLog.setOperator(creator);
            }

            // Save importLog into database
            importLogService.create(importLog);

            // Save importLogDetail into database
            importLogDetailService.create(importProcessParam.getImportLogDetails());

            // Save GroupTaskLogDetail of importer subtask if task is executed by schedule
            if (OnOffEnum.ON.value().equals(isScheduled)) {
                // Scheduled runs get two group detail rows: a start row stamped with the begin
                // time, then a completion row with end time, result and the per-type summary built
                // during the write step.
                groupTaskLogDetailService.create(createGroupTaskLogDetail(true, importLog, ""));
                groupTaskLogDetailService.create(createGroupTaskLogDetail(false, importLog, importProcessParam.getImportResultDetail()));
            }

        } catch (Exception e) {
            // Leaves the result FAILED with UNKNOWN_ERROR_TYPE, replacing anything processImport
            // had set.
            logger.error("Exception while executing importer sub-task", e);
            result.setResult(TaskResultEnum.FAILED.value());
            result.setResultDetail(TaskResultDetailEnum.UNKNOWN_ERROR_TYPE.value());
        }

        return result;
    }

    /**
     * Import process method
     *
     * @param importProcessParam import process parameter
     */
    private void processImport(ImportProcessParam importProcessParam) {

        // Get parameters
        TaskImport taskImport = importProcessParam.getTaskImport();
        // These reads happen before the try, so a TaskImport without a task throws here and is
        // handled by the caller's catch.
        String taskId = taskImport.getTask().getId();
        TaskExecBean taskExecBean = importProcessParam.getTaskExecBean();
        ImportLog importLog = importProcessParam.getImportLog();
        SubTaskResultDto result = importProcessParam.getResult();

        // Create sendProgressFlag for failed case
        boolean shouldSendProgress = taskExecBean == null;

        try {

            // Create and initialize import status bean
            ImportStatusBean statusBean = new ImportStatusBean();
            // The status bean is keyed by the task id, not the execution id.
            statusBean.setId(taskId);

            // Generate Import file generator by Import("is_from_archone")
            ImportFileGenerator importFileGenerator;
            // Only the OFF value selects the single-file generator; any other value, null
            // included, selects the USB generator and marks the source as USB.
            if (OnOffEnum.OFF.value().equals(taskImport.getIsFromArchone())) {
                importFileGenerator = new ImportSingleFileGenerator(taskImport);
                importLog.setImportSource(ImportSourceEnum.CUSTOMER_DATA.value());
            } else {
                importFileGenerator = new ImportUsbFileGenerator(taskImport);
                importLog.setImportSource(ImportSourceEnum.USB.value());
            }

            // Set input task execution id
            importFileGenerator.setTaskExecId(importLog.getTaskExec().getId());
            // Content type is taken before any file work so that failure logs still carry it.
            importLog.setContentType(importFileGenerator.getImportDataType());
            // Created here because setTaskResultFailed and the write step append to it, and
            // execute saves the list afterwards.
            importProcessParam.setImportLogDetails(new ArrayList<>());

            // Delete old import file
            File importDirectory = new File(IMPORT_DIR_PATH);
            // The whole import directory under the working directory is removed, so leftovers from
            // an earlier run cannot mix with this one; a failure here is reported as a backup
            // error.
            if (importDirectory.exists()) {
                try {
                    FileUtils.deleteQuietly(importDirectory);
                } catch (Exception e) {
                    setTaskResultFailed(importProcessParam, TaskResultDetailEnum.IMPORT_EXPORT_PARSER_BACKUP_ERROR.value(),
                            shouldSendProgress, statusBean, importFileGenerator.getImportTypeFolderMap());
                    return;
                }
            }

            // Copy source file
            logger.warn("BEGIN copy source file.");
            long beginA = System.currentTimeMillis();
            // Copies the source into the working area; every later generator call depends on this
            // copy.
            ImportFileGeneratorResult importResult = importFileGenerator.copySourceFile();
            long endA = System.currentTimeMillis();
            logger.warn("END copy source file {} ms.", endA - beginA);

            if (!importResult.isSucceed()) {
                // A missing wildcard match on a scheduled run is silently successful only for
                // repeated tasks not triggered by file change; file-change triggers, other modes
                // and manual runs fall through to failure.
                if (importResult.isNoMatchingWildcard() && taskExecBean != null) {
                    int triggerType = importProcessParam.getTaskImport().getTask().getTriggerType();
                    int execMode = importProcessParam.getTaskImport().getTask().getExecMode();
                    if (TaskTriggerTypeEnum.FILE_CHANGE.value().intValue() != triggerType
                            && TaskExecModeEnum.REPEATED.value().intValue() == execMode) {

                        result.setResult(TaskResultEnum.SUCCESSFUL.value());
                        result.setStoppedWithoutLog(true);
                        return;
                    }
                }
                setTaskResultFailed(importProcessParam, importResult.getResultDetail(), shouldSendProgress, statusBean, importFileGenerator.getImportTypeFolderMap());
                return;
            }

            // Check cancellation message map
            if (isTaskCanceled(taskId)) {
                // Cancellation passes false, so no failure status message is sent even for manual
                // runs; only the result and the per-type failed details record it.
                setTaskResultFailed(importProcessParam, TaskResultDetailEnum.IMPORT_CANCEL_WRITE_DATABASE.value(), false, statusBean, importFileGenerator.getImportTypeFolderMap());
                return;
            }

            // Check whether import needs to run
            importResult = importFileGenerator.needDoImport();
            // A not-succeeded check whose result code is SUCCESSFUL means the file is overdue: the
            // sub-task counts as SUCCESSFUL with IMPORT_FILE_OVERDUE. The source is still backed
            // up and, if configured, deleted. A delete error overwrites a backup error in the
            // detail.
            if (!importResult.isSucceed() && importResult.getResult() == TaskResultEnum.SUCCESSFUL.value().intValue()) {
                result.setResult(TaskResultEnum.SUCCESSFUL.value());
                result.setResultDetail(TaskResultDetailEnum.IMPORT_FILE_OVERDUE.value());

                // Backup regarding data
                boolean saveSuccess = importFileGenerator.checkSaveSourceFile();
                if (!saveSuccess) {
                    result.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_BACKUP_ERROR.value());
                }

                // Delete regarding data
                if (OnOffEnum.ON.value().equals(taskImport.getIsDelSourceDatafile())) {
                    boolean deleteSuccess = importFileGenerator.checkDeleteSourceFile();
                    if (!deleteSuccess) {
                        result.setResultDetail(TaskResultDetailEnum.IMPORT_DELETE_SOURCE_FILE_ERROR.value());
                    }
                }
                // For manual runs the status message sent here carries FAILED with the overdue
                // detail, independent of the sub-task result set above.
                if (shouldSendProgress) {
                    statusBean.setResult(TaskResultEnum.FAILED.value());
                    statusBean.setResultDetail(TaskResultDetailEnum.IMPORT_FILE_OVERDUE.value());
                    jmsSender.sendImportUpdated(statusBean);
                }
                return;
            } else if (!importResult.isSucceed()) {
                // Any other unsuccessful check ends the import with the detail the generator
                // supplied.
                setTaskResultFailed(importProcessParam, importResult.getResultDetail(), shouldSendProgress, statusBean, importFileGenerator.getImportTypeFolderMap());
                return;
            }

            // Check before parsing
            if (isTaskCanceled(taskId)) {
                setTaskResultFailed(importProcessParam, TaskResultDetailEnum.IMPORT_CANCEL_WRITE_DATABASE.value(), false, statusBean, importFileGenerator.getImportTypeFolderMap());
                return;
            }

            // Count source XML data
            importResult = importFileGenerator.getXmlCount(unmarshaller, marshaller);
            if (!importResult.isSucceed()) {
                setTaskResultFailed(importProcessParam, importResult.getResultDetail(), shouldSendProgress, statusBean, importFileGenerator.getImportTypeFolderMap());
                return;
            }

            // Generate config.xml
            importResult = importFileGenerator.generateConfigFiles(marshaller);
            if (!importResult.isSucceed()) {
                setTaskResultFailed(importProcessParam, importResult.getResultDetail(), shouldSendProgress, statusBean, importFileGenerator.getImportTypeFolderMap());
                return;
            }

            // Check before writing database
            if (isTaskCanceled(taskId)) {
                setTaskResultFailed(importProcessParam, TaskResultDetailEnum.IMPORT_CANCEL_WRITE_DATABASE.value(), false, statusBean, importFileGenerator.getImportTypeFolderMap());
                return;
            }

            // Declared outside the inner try so the finally block can see them; they stay null
            // when the run stops before the write step.
            ImportStatusBean importWriteStatusBean = null;
            ImportWriteParam importWriteParam = null;
            // Once this point is reached, the finally block always runs: it updates the task,
            // clears the cancel entry, backs up the source, may send 100% progress and may delete
            // the source, even after a cancellation, a failure return or an exception.
            try {

                // Get import APIs
                Map<MtImportApi, String> importApis = importFileGenerator.getImportApis(importAdaptorMap);

                // Check before parse
                if (isTaskCanceled(taskId)) {
                    setTaskResultFailed(importProcessParam, TaskResultDetailEnum.IMPORT_CANCEL_WRITE_DATABASE.value(), false, statusBean, importFileGenerator.getImportTypeFolderMap());
                    return;
                }

                // Scheduled runs record the import data type on the exec bean before parsing
                // starts.
                if (taskExecBean != null) {
                    taskExecBean.setSubTaskDetail(importFileGenerator.getImportDataType());
                }

                // Parse step --------------------------------------------------------------------------------------------------------------------
                logger.warn("BEGIN parse.");
                long beginB = System.currentTimeMillis();
                // Parses all sources with the chosen APIs and template; the returned bean supplies
                // the parse counts used in the log and in every per-type detail below.
                ImportStatusBean importParseStatusBean = importParseManager.doParse(importResult.getXmlCount(), importApis, importFileGenerator.getImportTemplatePath(), taskId, taskExecBean);
                long endB = System.currentTimeMillis();
                logger.warn("END parse {} ms.", endB - beginB);

                // A failed parse sends no progress message here and keeps the parse detail as the
                // result detail.
                if (TaskResultEnum.FAILED.value().equals(importParseStatusBean.getResult())) {
                    setTaskResultFailed(importProcessParam, importParseStatusBean.getResultDetail(), false, statusBean, importFileGenerator.getImportTypeFolderMap());
                    return;
                }

                // Wait and poll 1 sec up to 20 times for the task message
                if (TaskExecModeEnum.IMMEDIATE.value().equals(taskImport.getTask().getExecMode())) {
                    for (int count = 1; count <= MAX_WAIT_POLL_COUNT; count++) {
                        if (isTaskCanceled(taskId)) {
                            setTaskResultFailed(importProcessParam, TaskResultDetailEnum.IMPORT_CANCEL_WRITE_DATABASE.value(), false, statusBean, importFileGenerator.getImportTypeFolderMap());
                            ImportCancelTaskMessageMap.getInstance().remove(taskId);
                            return;
                        }
                        if (isTaskMessageReceived(taskId)) {
                            break;
                        }
                        // An interrupt here throws InterruptedException, which runs the finally
                        // block and then ends in the outer catch as UNKNOWN_ERROR_TYPE.
                        Thread.sleep(WAIT_POLL_INTERVAL);
                    }
                }
                // Parse step end ---------------------------------------------------------------------------------------------------------------

                // Write step -------------------------------------------------------------------------------------------------------------------
                // Create import write param
                importWriteParam = new ImportWriteParam();
                importWriteParam.setImportTypeFolderMap(importFileGenerator.getImportTypeFolderMap());
                importWriteParam.setDeleteAllBeforeSave(CheckUtils.checkShortToBoolean(taskImport.getIsClear(), false));
                importWriteParam.setImportInfoList(result.getImportInfoList());
                importWriteParam.setTaskId(taskId);
                importWriteParam.setTaskExecBean(taskExecBean);
                importWriteParam.setImportDiff(OnOffEnum.ON.value().equals(taskImport.getIsImportDiff()));
                importWriteParam.setTaskImportId(taskImport.getId());
                // Adaptor module and database settings are copied only when the import has an
                // adaptor; otherwise they are left unset before the factory lookup below.
                if (taskImport.getImportAdaptor() != null) {
                    importWriteParam.setImportAdaptorModule(taskImport.getImportAdaptor().getAdaptorModule());
                    importWriteParam.setAdaptorDatabaseDriver(taskImport.getAdaptorDatabaseDriver());
                    importWriteParam.setAdaptorDatabaseUrl(taskImport.getAdaptorDatabaseUrl());
                    importWriteParam.setAdaptorDatabaseUser(taskImport.getAdaptorDatabaseUser());
                    importWriteParam.setAdaptorDatabasePassword(taskImport.getAdaptorDatabasePassword());
                }

                // Get import write manager and execute
                ImportWriteManager importWriteManager = importWriteManagerFactory.getImportWriteManager(importWriteParam.getImportAdaptorModule());
                logger.warn("BEGIN write database.");
                long beginC = System.currentTimeMillis();
                importWriteStatusBean = importWriteManager.doWrite(importWriteParam);
                long endC = System.currentTimeMillis();
                logger.warn("END write database {} ms.", endC - beginC);

                // Process importWriteStatusBean's importResultDetail(type)
                StringBuilder importResultBuilder = new StringBuilder();
                // Builds one summary entry per written type; type "A" with 10 written, 2 deleted
                // and a parse fail count of 1 gives "A(Success:10,Delete:2,Failed:1)". The Failed
                // figure is the whole parse's fail count, repeated for every type.
                for (ImportWriteStatusBean writeStatusBean : importWriteStatusBean.getWriteStatusList()) {
                    importResultBuilder.append(writeStatusBean.getImportType()).append("(Success:")
                            .append(writeStatusBean.getWriteSuccessCount()).append(",Delete:")
                            .append(writeStatusBean.getWriteDeleteSuccessCount()).append(",Failed:")
                            .append(importParseStatusBean.getParseFailCount()).append(")").append(",");

                    // Create ImportLogDetail of current loop import type
                    ImportLogDetail importLogDetail = new ImportLogDetail();
                    importLogDetail.setImportLog(importLog);
                    importLogDetail.setContentType(writeStatusBean.getImportType());
                    importLogDetail.setWriteSuccessCount(writeStatusBean.getWriteSuccessCount());
                    importLogDetail.setWriteDeleteSuccessCount(writeStatusBean.getWriteDeleteSuccessCount());
                    importLogDetail.setWriteFailCount(importParseStatusBean.getParseFailCount());
                    importLogDetail.setResult(importParseStatusBean.getResult());
                    importLogDetail.setResultDetail(importParseStatusBean.getResultDetail());
                    importLogDetail.setSyncStatus(OnOffEnum.OFF.value());
                    importProcessParam.getImportLogDetails().add(importLogDetail);
                }

                // Drops the trailing comma; with no write statuses the summary stays an empty
                // string.
                if (importResultBuilder.length() > 0) {
                    importResultBuilder.deleteCharAt(importResultBuilder.length() - 1);
                }
                importProcessParam.setImportResultDetail(importResultBuilder.toString());

                // Set import log info
                importLog.setTotalCount(importParseStatusBean.getTotalCount());
                importLog.setParseSuccessCount(importParseStatusBean.getParseSuccessCount());
                importLog.setParseFailCount(importParseStatusBean.getParseFailCount());
                importLog.setWriteSuccessCount(importWriteStatusBean.getWriteSuccessCount());
                importLog.setWriteDeleteSuccessCount(importWriteStatusBean.getWriteDeleteSuccessCount());
                importLog.setWriteFailCount(importWriteStatusBean.getWriteFailCount());

                // Write step end ---------------------------------------------------------------------------------------------------------------
                if (TaskResultEnum.FAILED.value().equals(importWriteStatusBean.getResult())) {
                    setTaskResultFailed(importProcessParam, importWriteStatusBean.getResultDetail(), false, statusBean, importFileGenerator.getImportTypeFolderMap());
                    return;
                }

            } finally {
                // Update task
                importFileGenerator.updateImportTask();
                taskImportService.update(taskImport);
                // Remove from cancelMap
                ImportCancelTaskMessageMap.getInstance().remove(taskId);

                // Backup regarding data
                logger.warn("BEGIN backup file.");
                long beginD = System.currentTimeMillis();
                boolean saveSuccess = importFileGenerator.checkSaveSourceFile();
                long endD = System.currentTimeMillis();
                logger.warn("END backup file {} ms.", endD - beginD);

                // A backup failure overwrites the result detail, including one set by a failed
                // step.
                if (!saveSuccess) {
                    result.setResultDetail(TaskResultDetailEnum.IMPORT_EXPORT_PARSER_BACKUP_ERROR.value());
                }

                // Send update task progress:100
                if (importWriteStatusBean != null) {
                    if (TaskResultEnum.SUCCESSFUL.value().equals(importWriteStatusBean.getResult())
                            && 100 == importWriteStatusBean.getWriteProgress()) {
                        sendUpdate(importWriteStatusBean, importWriteParam.getTaskExecBean(), 100);
                    }
                }

                // Delete regarding data
                if (OnOffEnum.ON.value().equals(taskImport.getIsDelSourceDatafile())) {
                    logger.warn("BEGIN delete file.");
                    long beginE = System.currentTimeMillis();
                    boolean deleteSuccess = importFileGenerator.checkDeleteSourceFile();
                    long endE = System.currentTimeMillis();
                    logger.warn("END delete file {} ms.", endE - beginE);
                    if (!deleteSuccess) {
                        result.setResultDetail(TaskResultDetailEnum.IMPORT_DELETE_SOURCE_FILE_ERROR.value());
                    }
                }
            }

            // Set result
            result.setResult(TaskResultEnum.SUCCESSFUL.value());

        } catch (Exception e) {
            // Also catches exceptions rethrown after the inner finally, so a failed write manager
            // or interrupted wait still ends as FAILED.
            logger.error("Exception while executing importer sub-task", e);
            result.setResult(TaskResultEnum.FAILED.value());
            result.setResultDetail(TaskResultDetailEnum.UNKNOWN_ERROR_TYPE.value());
        }
    }

    /**
     * Set task result to failed
     *
     * @param importProcessParam import process parameter
     * @param resultDetail result detail type
     * @param shouldSendProgress flag: should send update progress("execution error" status)
     * @param statusBean import status bean
     * @param dataTypeMap import data type map
     */
    private void setTaskResultFailed(ImportProcessParam importProcessParam, Integer resultDetail, boolean shouldSendProgress,
                                     ImportStatusBean statusBean, Map<String, ImportExportContentInfoDto> dataTypeMap) {

        // Set task result failed
        SubTaskResultDto result = importProcessParam.getResult();
        // Overwrites any earlier result and detail; the same values are copied into every detail
        // created below.
        result.setResult(TaskResultEnum.FAILED.value());
        result.setResultDetail(resultDetail);

        // Send failed import status
        if (shouldSendProgress) {
            statusBean.setResult(TaskResultEnum.FAILED.value());
            statusBean.setResultDetail(resultDetail);
            jmsSender.sendImportUpdated(statusBean);
        }

        // Create ImportLogDetail with failed of each import type
        for (Map.Entry<String, ImportExportContentInfoDto> entry : dataTypeMap.entrySet()) {

            // Create ImportLogDetail of current loop import type
            ImportLogDetail importLogDetail = new ImportLogDetail();
            // One zero-count failed detail is added per entry of dataTypeMap, using the entry's
            // import type; an empty map adds none.
            importLogDetail.setImportLog(importProcessParam.getImportLog());
            importLogDetail.setContentType(entry.getValue().getImportType());
            importLogDetail.setWriteSuccessCount(0);
            importLogDetail.setWriteDeleteSuccessCount(0);
            importLogDetail.setWriteFailCount(0);
            importLogDetail.setResult(result.getResult());
            importLogDetail.setResultDetail(result.getResultDetail());
            importLogDetail.setSyncStatus(OnOffEnum.OFF.value());
            importProcessParam.getImportLogDetails().add(importLogDetail);
        }
    }

    /**
     * Check cancellation map
     *
     * @param taskId task id
     * @return true: cancelled task, false: not cancelled
     */
    private boolean isTaskCanceled(String taskId) {
        // A task's value in the shared map decides cancellation: true cancels, while false or no
        // entry lets the import continue.
        Map<String, Boolean> cancelTaskMap = ImportCancelTaskMessageMap.getInstance().getCancelTaskMessageMap();
        if (cancelTaskMap.containsKey(taskId)) {
            return cancelTaskMap.get(taskId);
        }
        return false;
    }

    /**
     * Check whether a task message has been received in the cancellation map
     *
     * @param taskId task id
     * @return true: message received, false: no message yet
     */
    private boolean isTaskMessageReceived(String taskId) {
        // Any entry counts as received, even one set to false; the value itself is read only by
        // isTaskCanceled.
        Map<String, Boolean> cancelTaskMap = ImportCancelTaskMessageMap.getInstance().getCancelTaskMessageMap();
        if (cancelTaskMap.containsKey(taskId)) {
            return true;
        }
        return false;
    }

    /**
     * Create group task log detail
     *
     * @param isStart This start or not
     * @param importLog importLog
     * @param resultDetail result detail
     * @return groupTaskLogDetail
     */
    private GroupTaskLogDetail createGroupTaskLogDetail(boolean isStart, ImportLog importLog, String resultDetail) {

        // The group task log is referenced by the execution id stored on the import log, so both
        // rows attach to this execution.
        GroupTaskLog groupTaskLog = new GroupTaskLog();
        groupTaskLog.setId(importLog.getTaskExec().getId());

        GroupTaskLogDetail groupTaskLogDetail = new GroupTaskLogDetail();
        groupTaskLogDetail.setGroupTaskLog(groupTaskLog);
        groupTaskLogDetail.setIsOpLog(OnOffEnum.OFF.value());
        groupTaskLogDetail.setSubtaskType(GroupTaskLogSubTaskTypeEnum.IMPORT.value());
        groupTaskLogDetail.setContentType(importLog.getContentType());
        // The enum value is converted through Long to fit the short sync status field.
        groupTaskLogDetail.setSyncStatus(Long.valueOf(SyncStatusEnum.UNSYNCHRONIZED.value()).shortValue());

        // Create case and complete case
        if (isStart) {
            // A start row carries only the begin time and the start flag, with no result or link
            // to the import log.
            groupTaskLogDetail.setLogDatetime(importLog.getbDatetime());
            groupTaskLogDetail.setIsSubtaskStart(OnOffEnum.ON.value());
        } else {
            // A completion row links the import log and carries its end time, result and detail,
            // plus the per-type summary as remark.
            groupTaskLogDetail.setImportLog(importLog);
            groupTaskLogDetail.setLogDatetime(importLog.geteDatetime());
            groupTaskLogDetail.setIsSubtaskStart(OnOffEnum.OFF.value());
            groupTaskLogDetail.setRemark(resultDetail);
            groupTaskLogDetail.setResult(importLog.getResult());
            groupTaskLogDetail.setResultDetail(importLog.getResultDetail());
        }

        return groupTaskLogDetail;
    }

    /**
     * Send message to task management
     *
     * @param statusBean            import status bean
     * @param taskExecBean          task execution bean
     * @param execProgress          message content
     */
    protected void sendUpdate(ImportStatusBean statusBean, TaskExecBean taskExecBean, int execProgress) {

        // Manual runs report through the status bean; scheduled runs set the progress on the exec
        // bean and send that instead.
        if (taskExecBean == null) {
            jmsSender.sendImportUpdated(statusBean);
        } else {
            taskExecBean.setProgress(execProgress);
            jmsSender.sendTaskExecUpdated(taskExecBean);
        }
    }
}
