/*
 * Renders a finished group task run into a text report and saves it. outputTaskResult reads the
 * task's template file and fills task-level placeholders from the run's GroupTaskLog. It then
 * walks the run's log entries in time order, filling per-entry placeholders numbered by each
 * entry's position. Each transfer entry also expands a repeat block into one row per transfer
 * detail. The filled text goes either to the task's local result path or to a shared staging file
 * under the working directory that is uploaded over VFS; messages use the MessageSource in the
 * locale from SystemConfigSettings, and failures are logged rather than thrown.
 */
package com.mt.mtstar.task.group;

import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TaskResultHandleTypeEnum;
import com.mt.mtstar.common.constant.TransTypeEnum;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.common.util.VfsTool;
import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.domain.entity.GroupTaskLogDetail;
import com.mt.mtstar.domain.entity.ImportLog;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskImport;
import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.log.GroupTaskLogService;
import com.mt.mtstar.service.task.TaskImportService;
import com.mt.mtstar.service.task.TaskTransLogDetailService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 任务结果输出
 */
@Component
public class TaskResultOutputter {

    /**
     * Receives all error output, including the exception caught at the end of outputTaskResult,
     * since that method never throws to its caller.
     */
    private static final Logger logger = LoggerFactory.getLogger(TaskResultOutputter.class);

    /** 结果文件目录 */
    private static final String RESULT_FOLDER_PATH = System.getProperty("user.dir") + File.separator + "result" + File.separator;
    /** 结果文件名 */
    private static final String RESULT_FILE_NAME = "result.txt";
    /** 重复明细块的正则 */
    private static final String RESULT_REPEAT_REGEX = "\\$R\\(-Separator(\\s\\d+)+\\s-id\\s%d\\s\\[.*\\]\\)";

    /**
     * Loads the run header whose id is passed as logId; it supplies the task-level values.
     */
    @Resource
    private GroupTaskLogService groupTaskLogService;
    /**
     * Lists the run's log entries by CommonFilter and ordering; the position of each entry in that
     * list becomes its template index.
     */
    @Resource
    private GroupTaskLogDetailService groupTaskLogDetailService;
    /**
     * Lists the per-row details of a transfer entry, one row per detail in the repeat block.
     */
    @Resource
    private TaskTransLogDetailService taskTransLogDetailService;
    /**
     * Reloads the TaskImport behind an import entry to read its source data file path.
     */
    @Resource
    private TaskImportService taskImportService;
    /**
     * Turns the resource names from the result, subtask type, transfer type and on/off enums into
     * text in the configured locale.
     */
    @Resource
    protected MessageSource messageSource;

    /**
     * Writes output only when the task's result handle type is FILE and its template path names an
     * existing file; otherwise it returns without writing anything. logId is the id of the run's
     * GroupTaskLog. Any exception from lookups, template filling, file I/O or VFS is caught and
     * logged, so callers cannot tell success from failure.
     */
    public void outputTaskResult(Task task, String logId) {
        // One try covers reading, filling and writing, so a failure at any step stops the
        // remaining steps and is only logged.
        try {
            //结果输出方式
            if (task.getResultHandleType() == null) {
                // A null handle type means no result output is configured for the task.
                return;
            }
            // Unboxed only after the null check above, which keeps the unboxing from throwing.
            int taskResultHandleType = task.getResultHandleType();
            if(!TaskResultHandleTypeEnum.FILE.value().equals(taskResultHandleType)){
                return;
            }

            GroupTaskLog groupTaskLog = groupTaskLogService.find(logId);
            //读取模板
            String templatePath = task.getResultTemplatePath();
            if (StringUtils.isEmpty(templatePath)) {
                return;
            }
            File templateFile = new File(templatePath);
            if (!templateFile.exists()) {
                logger.error("Template file not exist: " + templatePath);
                return;
            }
            // The whole template is read as UTF-8, and every later step works on this one string
            // by String.replace, which substitutes every literal occurrence of each key.
            String resultTemplate = FileUtils.readFileToString(templateFile, "UTF-8");

            // Read once and reused for every message lookup in this run.
            Locale locale = SystemConfigSettings.getInstance().getLocale();
            //任务信息
            resultTemplate = resultTemplate.replace(TaskResultOutputKeyEnum.TASK_NO.value(), String.valueOf(groupTaskLog.getTaskNo()))
                    .replace(TaskResultOutputKeyEnum.TASK_NAME.value(), groupTaskLog.getTaskName())
                    .replace(TaskResultOutputKeyEnum.TASK_BEGIN_DATETIME.value(), DateUtils.date2String(groupTaskLog.getbDatetime(), "yyyy-MM-dd HH:mm:ss"))
                    .replace(TaskResultOutputKeyEnum.TASK_END_DATETIME.value(), DateUtils.date2String(groupTaskLog.geteDatetime(), "yyyy-MM-dd HH:mm:ss"))
                    .replace(TaskResultOutputKeyEnum.TASK_RETRY_COUNT.value(), String.valueOf(groupTaskLog.getRetryCount()))
                    .replace(TaskResultOutputKeyEnum.TASK_RESULT.value(), messageSource.getMessage(CheckUtils.checkString(TaskResultEnum.getResouceName(groupTaskLog.getResult())), null, locale))
                    .replace(TaskResultOutputKeyEnum.TASK_RESULT_DETAIL.value(), messageSource.getMessage(CheckUtils.checkString(TaskResultDetailEnum.getResouceName(groupTaskLog.getResultDetail())), null, locale));

            //任务子项信息
            CommonFilter logFilter = new CommonFilter();
            // Keeps only this run's entries. The next two filters drop op-log and subtask-start
            // entries, so template indexes count only the entries that remain.
            logFilter.addExact("groupTaskLog.id", logId);
            logFilter.addExact("isOpLog", OnOffEnum.OFF.value()); //不输出操作日志
            logFilter.addExact("isSubtaskStart", OnOffEnum.OFF.value()); //子任务开始也不输出

            List<OrderByDto> orders = new ArrayList<>();
            // Sorting by logDatetime fixes each entry's index: keys for index 0 refer to the
            // earliest kept entry.
            OrderByDto logOrder = new OrderByDto("logDatetime");
            orders.add(logOrder);

            List<GroupTaskLogDetail> groupTaskLogDetails = groupTaskLogDetailService.list(logFilter, orders);

            //查找导入源文件名及其子项序号
            String importSourceFileName = "";
            // Stays 0 with an empty file name when no entry has an import log.
            int importIndex = 0;
            // Runs before the fill loop so transfer rows can show the import file name even when
            // the import entry is logged after the transfer. If several entries carry import logs,
            // the last one in time order wins. Example: entries [transfer, import] give
            // importIndex 1, and that import's file name appears in the rows of entry 0.
            for(int i = 0; i < groupTaskLogDetails.size(); i ++){
                if(groupTaskLogDetails.get(i).getImportLog() != null){
                    TaskImport taskImport = taskImportService.find(groupTaskLogDetails.get(i).getImportLog().getTaskImport().getId());
                    // Only the file name part of the source path is kept, without its directories.
                    importSourceFileName = FilenameUtils.getName(taskImport.getSourceDatafilePath());
                    importIndex = i;
                }
            }

            // Entry i fills keys formatted with i, so a template key whose index has no entry
            // stays unreplaced in the output.
            for (int i = 0; i < groupTaskLogDetails.size(); i++) {
                GroupTaskLogDetail groupTaskLogDetail = groupTaskLogDetails.get(i);
                // These fields exist on every entry, whether it is a transfer, an import or
                // neither.
                resultTemplate = resultTemplate.replace(String.format(TaskResultOutputKeyEnum.SUBTASK_TYPE.value(), i), messageSource.getMessage(CheckUtils.checkString(GroupTaskLogSubTaskTypeEnum.getResouceName(groupTaskLogDetail.getSubtaskType())), null, locale))
                        .replace(String.format(TaskResultOutputKeyEnum.SUBTASK_LOG_DATETIME.value(), i), DateUtils.date2String(groupTaskLogDetail.getLogDatetime(), "yyyy-MM-dd HH:mm:ss"))
                        .replace(String.format(TaskResultOutputKeyEnum.SUBTASK_CONTENT_TYPE.value(), i), CheckUtils.checkString(groupTaskLogDetail.getContentType()))
                        .replace(String.format(TaskResultOutputKeyEnum.SUBTASK_REMARK.value(), i), CheckUtils.checkString(groupTaskLogDetail.getRemark()))
                        .replace(String.format(TaskResultOutputKeyEnum.SUBTASK_RESULT.value(), i), messageSource.getMessage(CheckUtils.checkString(TaskResultEnum.getResouceName(groupTaskLogDetail.getResult())), null, locale))
                        .replace(String.format(TaskResultOutputKeyEnum.SUBTASK_RESULT_DETAIL.value(), i), messageSource.getMessage(CheckUtils.checkString(TaskResultDetailEnum.getResouceName(groupTaskLogDetail.getResultDetail())), null, locale));

                //如果是传输
                if(groupTaskLogDetail.getTaskTransLog() != null){
                    TaskTransLog taskTransLog = groupTaskLogDetail.getTaskTransLog();
                    // Transfer summary fields for entry i; the detail rows follow in the repeat
                    // block below.
                    resultTemplate = resultTemplate.replace(String.format(TaskResultOutputKeyEnum.TASK_TRANS_FOLDER_NO.value(), i), String.valueOf(taskTransLog.getFolderNo()))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_TRANS_CONTENT_TYPE.value(), i), taskTransLog.getContentType())
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_TRANS_TYPE.value(), i), messageSource.getMessage(CheckUtils.checkString(TransTypeEnum.getResouceName(taskTransLog.getTransType())), null, locale))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_TRANS_OPERATOR.value(), i), taskTransLog.getOperator())
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_TRANS_IS_BY_DEPT.value(), i), messageSource.getMessage(CheckUtils.checkString(OnOffEnum.getResouceName(taskTransLog.getIsByDept())), null, locale))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_TRANS_IS_BY_CATEGORY.value(), i), messageSource.getMessage(CheckUtils.checkString(OnOffEnum.getResouceName(taskTransLog.getIsByCategory())), null, locale))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_TRANS_IS_CLEAR.value(), i), messageSource.getMessage(CheckUtils.checkString(OnOffEnum.getResouceName(taskTransLog.getIsClear())), null, locale))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_TRANS_RETRY_COUNT.value(), i), String.valueOf(taskTransLog.getRetryCount()))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_TRANS_DATA_COUNT.value(), i), String.valueOf(taskTransLog.getDataCount()))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_TRANS_SCALE_COUNT.value(), i), String.valueOf(taskTransLog.getScaleCount()))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_TRANS_BEGIN_DATETIME.value(), i), DateUtils.date2String(taskTransLog.getbDatetime(), "yyyy-MM-dd HH:mm:ss"))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_TRANS_END_DATETIME.value(), i), DateUtils.date2String(taskTransLog.geteDatetime(), "yyyy-MM-dd HH:mm:ss"))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_TRANS_ELAPSED.value(), i), String.valueOf(taskTransLog.getElapsed()))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_TRANS_RESULT.value(), i), messageSource.getMessage(CheckUtils.checkString(TaskResultEnum.getResouceName(taskTransLog.getResult())), null, locale))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_TRANS_RESULT_DETAIL.value(), i), messageSource.getMessage(CheckUtils.checkString(TaskResultDetailEnum.getResouceName(taskTransLog.getResultDetail())), null, locale));

                    //传输明细信息
                    logFilter.getFilterFieldList().clear();
                    // Reuses the filter and ordering objects. The entry list was already fetched,
                    // so clearing them here affects only the transfer detail query that follows.
                    logFilter.addExact("taskTransLog.id", taskTransLog.getId());
                    orders.clear();
                    orders.add(new OrderByDto("bDatetime"));

                    // Details are ordered by begin time, and each one becomes one row in the
                    // repeat block.
                    List<TaskTransLogDetail> taskTransLogDetails = taskTransLogDetailService.list(logFilter, orders);


                    //重复字符串
                    Pattern pattern = Pattern.compile(String.format(RESULT_REPEAT_REGEX, i));
                    // For i = 2 this matches a block such as "$R(-Separator 13 10 -id 2 [row
                    // text])": separator codes, the entry index, then the row text in brackets.
                    // Without DOTALL the block must sit on one line, and only the text of the
                    // first match is expanded.
                    Matcher matcher = pattern.matcher(resultTemplate);

                    // When the template has no block for this index, the details are loaded but
                    // nothing is written for them.
                    if (matcher.find()) {
                        String repeat = matcher.group(0);

                        //隔断字符
                        String separator = repeat.substring(repeat.indexOf("-Separator ") + "-Separator ".length(), repeat.indexOf(" -id " + i + " ["));
                        // In the example above the separator text is "13 10", split into the codes
                        // 13 and 10. These lookups use single literal spaces after -Separator,
                        // around -id and before the bracket.
                        String[] separatorList = separator.split(" ");
                        // Row text runs from the first '[' to the last ']' of the matched block,
                        // so it may itself contain brackets.
                        String detailRepeat = repeat.substring(repeat.indexOf('[') + 1, repeat.lastIndexOf(']'));
                        StringBuilder detailRepeatBuilder = new StringBuilder();

                        //更换
                        for (TaskTransLogDetail taskTransLogDetail : taskTransLogDetails) {
                            // Detail keys carry no index, except the import file name, which uses
                            // importIndex from the earlier scan.
                            String scaleDetail = detailRepeat
                                    .replace(String.format(TaskResultOutputKeyEnum.TASK_IMPORT_SOURCE_FILE_NAME.value(), importIndex), importSourceFileName)
                                    .replace(TaskResultOutputKeyEnum.TASK_TRANS_DETAIL_SCALE_NO.value(), String.valueOf(taskTransLogDetail.getScale().getScaleNo()))
                                    .replace(TaskResultOutputKeyEnum.TASK_TRANS_DETAIL_SCALE_NAME.value(), taskTransLogDetail.getScale().getScaleName())
                                    .replace(TaskResultOutputKeyEnum.TASK_TRANS_DETAIL_SCALE_IP.value(), taskTransLogDetail.getScale().getScaleIp())
                                    .replace(TaskResultOutputKeyEnum.TASK_TRANS_DETAIL_SCALE_PORT.value(), String.valueOf(taskTransLogDetail.getScale().getScalePort()))
                                    .replace(TaskResultOutputKeyEnum.TASK_TRANS_DETAIL_SCALE_TYPE.value(), taskTransLogDetail.getScale().getScaleType().getId())
                                    .replace(TaskResultOutputKeyEnum.TASK_TRANS_DETAIL_RESULT.value(), String.valueOf(taskTransLogDetail.getResult()))
                                    .replace(TaskResultOutputKeyEnum.TASK_TRANS_DETAIL_TOTAL_COUNT.value(), String.valueOf(taskTransLogDetail.getTotalCount()))
                                    .replace(TaskResultOutputKeyEnum.TASK_TRANS_DETAIL_OK_COUNT.value(), String.valueOf(taskTransLogDetail.getOkCount()))
                                    .replace(TaskResultOutputKeyEnum.TASK_TRANS_DETAIL_NG_COUNT.value(), String.valueOf(taskTransLogDetail.getNgCount()))
                                    .replace(TaskResultOutputKeyEnum.TASK_TRANS_DETAIL_PROGRESS.value(), String.valueOf(taskTransLogDetail.getProgress()))
                                    .replace(TaskResultOutputKeyEnum.TASK_TRANS_DETAIL_BEGIN_DATETIME.value(), DateUtils.date2String(taskTransLogDetail.getbDatetime(), "yyyy-MM-dd HH:mm:ss"))
                                    .replace(TaskResultOutputKeyEnum.TASK_TRANS_DETAIL_END_DATETIME.value(), DateUtils.date2String(taskTransLogDetail.geteDatetime(), "yyyy-MM-dd HH:mm:ss"));
                            String resultDetail;
                            // A successful row shows the generic success message; any other row
                            // translates its own result detail.
                            if (TaskResultEnum.SUCCESSFUL.value().equals(taskTransLogDetail.getResult())) {
                                resultDetail = messageSource.getMessage(TaskResultEnum.SUCCESSFUL.resourceName(), null, locale);
                            } else {
                                resultDetail = messageSource.getMessage(CheckUtils.checkString(TaskResultDetailEnum.getResouceName(taskTransLogDetail.getResultDetail())), null, locale);
                            }
                            scaleDetail = scaleDetail.replace(TaskResultOutputKeyEnum.TASK_TRANS_DETAIL_RESULT_DETAIL.value(), resultDetail);
                            // Each row is followed by its separator characters, including the last
                            // row.
                            detailRepeatBuilder.append(scaleDetail);
                            for (int j = 0; j < separatorList.length; j++) {
                                // Each code is a decimal char code, so "13 10" appends a carriage
                                // return and a line feed. The cast keeps only the low 16 bits of
                                // larger values.
                                detailRepeatBuilder.append((char) Integer.valueOf(separatorList[j]).intValue());
                            }

                        }
                        // Replaces every identical occurrence of the matched block; with no
                        // details the block becomes an empty string.
                        resultTemplate = resultTemplate.replace(repeat, detailRepeatBuilder.toString());
                    }
                }
                //如果是导入
                if(groupTaskLogDetail.getImportLog() != null){
                    // Handled independently of the transfer branch, so an entry holding both logs
                    // fills both key sets.
                    ImportLog importLog = groupTaskLogDetail.getImportLog();
                    resultTemplate = resultTemplate.replace(String.format(TaskResultOutputKeyEnum.TASK_IMPORT_TOTAL_COUNT.value(), i), String.valueOf(importLog.getTotalCount()))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_IMPORT_PARSE_SUCCESS_COUNT.value(), i), String.valueOf(importLog.getParseSuccessCount()))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_IMPORT_PARSE_FAIL_COUNT.value(), i), String.valueOf(importLog.getParseFailCount()))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_IMPORT_WRITE_SUCCESS_COUNT.value(), i), String.valueOf(importLog.getWriteSuccessCount()))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_IMPORT_WRITE_DELETE_SUCCESS_COUNT.value() , i), String.valueOf(importLog.getWriteDeleteSuccessCount()))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_IMPORT_WRITE_FAIL_COUNT.value(), i), String.valueOf(importLog.getWriteFailCount()))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_IMPORT_BEGIN_DATETIME.value(), i), DateUtils.date2String(importLog.getbDatetime(), "yyyy-MM-dd HH:mm:ss"))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_IMPORT_END_DATETIME.value(), i), DateUtils.date2String(importLog.geteDatetime(), "yyyy-MM-dd HH:mm:ss"))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_IMPORT_SOURCE.value(), i), importLog.getImportSource())
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_IMPORT_ELAPSED.value(), i), String.valueOf(importLog.getElapsed()))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_IMPORT_RESULT.value(), i), messageSource.getMessage(CheckUtils.checkString(TaskResultEnum.getResouceName(importLog.getResult())), null, locale))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_IMPORT_RESULT_DETAIL.value(), i), messageSource.getMessage(CheckUtils.checkString(TaskResultDetailEnum.getResouceName(importLog.getResultDetail())), null, locale))
                            .replace(String.format(TaskResultOutputKeyEnum.TASK_IMPORT_REMARK.value(), i), CheckUtils.checkString(importLog.getRemark()));
                }

            }

            /* 写入txt */
            List<String> results = new ArrayList<>();
            // The whole report is one element, so writeLines writes it once followed by the
            // platform line separator.
            results.add(resultTemplate);
            //根据类型决定写入目录：本地或是VFS
            if (!"REMOTE".equals(task.getResultSavedUrlType())) {
                //写入路径
                String resultPath = task.getResultSavedPath();
                // Any url type other than "REMOTE", including null, writes to the task's local
                // result path.
                File resultFile = new File(resultPath);
                if (!resultFile.exists()) {
                    // The file is created first when it does not exist.
                    com.mt.mtstar.common.util.FileUtils.createFile(resultFile);
                }
                // With append false, any earlier report at this path is overwritten.
                FileUtils.writeLines(resultFile, "UTF-8", results, false);
                return;
            } else {
                //建立VFS连接
                VfsTool vfsTool = VfsTool.create(
                    task.getResultSavedPath(),
                    task.getResultSavedRemoteLoginName(),
                    task.getResultSavedRemoteLoginPwd(),
                    task.getResultSavedRemoteTransMode()
                );
                try {
                    // A null tool or a failed connect logs and returns; the finally block still
                    // disconnects a non-null tool.
                    if (vfsTool == null || !vfsTool.tryConnect()) {
                        logger.error("Failed to connect {}", task.getResultSavedPath());
                        return;
                    }
                    // Remote output is first staged in a fixed file under the working directory.
                    // Concurrent runs share this file, so one run writes and uploads it at a time.
                    synchronized (this) {
                        // The staging file is result/result.txt under the JVM's user.dir, shared
                        // by every task that uploads.
                        File resultFile = new File(RESULT_FOLDER_PATH + RESULT_FILE_NAME);
                        if (!resultFile.exists()) {
                            com.mt.mtstar.common.util.FileUtils.createFile(resultFile);
                        }
                        // 写入文件
                        FileUtils.writeLines(resultFile, "UTF-8", results, false);
                        // 上传传输
                        boolean uploadResult = vfsTool.upload(RESULT_FOLDER_PATH + RESULT_FILE_NAME);
                        // An upload failure is only logged, and the staged file is left in place
                        // until the next remote run overwrites it.
                        if (!uploadResult) {
                            logger.error("Exception while upload VFS: {}", vfsTool.getVfsBean());
                        }
                    }
                } finally {
                    if (vfsTool != null) {
                        // Runs on every path once the tool exists, including the early return and
                        // a failed upload.
                        vfsTool.disconnect();
                    }
                }
            }
        } catch (Exception e) {
            // Logs the stack trace; the exception is not rethrown.
            logger.error("Exception while ouput task result.", e);
        }
    }

}
