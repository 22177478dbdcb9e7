/*
 * Runs the parse phase of an export. It rewrites the export config file where needed and passes
 * the config and template paths to a native export call through MtImportExportApiProxy. It then
 * turns each return code and ParseResult.xml into a result entry on an ExportStatusBean. While the
 * native call runs, a commons-io FileAlterationMonitor polls the parsed folder on its own thread.
 * Its XmlListener turns each deleted XML batch file into a progress message. doParse,
 * convertParseResultDetail, fail and the listener all write the same status bean, and progress
 * leaves over JMS through sendUpdate.
 */
package com.mt.mtstar.task.group.exporter;

import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.ExportCancelTaskSet;
import com.mt.mtstar.domain.importproxy.MTImportConfiguration;
import com.mt.mtstar.domain.importproxy.MTRunResult;
import com.mt.mtstar.domain.jms.ExportParseStatusBean;
import com.mt.mtstar.domain.jms.ExportStatusBean;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.task.group.importer.ImportExportUtils;
import com.mt.mtstar.task.group.importer.api.MTImportCaesarApi;
import com.mt.mtstar.task.group.importer.api.MTImportCaesarConfigApi;
import com.mt.mtstar.task.group.importer.api.MtImportMainApi;
import com.mt.mtstar.task.group.importer.api.proxy.MtImportExportApiProxy;
import com.sun.jna.WString;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class ExportParseManagerImpl implements ExportParseManager {
    private static final Logger logger = LoggerFactory.getLogger(ExportParseManagerImpl.class);

    /**
     * 处理进度刷新间隔 300ms
     */
    private static final int EXPORT_PARSE_PROGRESS_MONITOR_INTERVAL = 300;
    @Resource
    private JmsSender jmsSender;
    /**
     * Marshaller and unmarshaller are the same importJaxb2Marshaller bean. It must handle both
     * MTImportConfiguration and MTRunResult, the two types read here.
     */
    @Resource(name = "importJaxb2Marshaller")
    private Marshaller marshaller;
    @Resource(name = "importJaxb2Marshaller")
    private Unmarshaller unmarshaller;

    @Override
    public ExportStatusBean doParse(ExportParam exportParam) {
        ExportStatusBean statusBean = new ExportStatusBean();

        statusBean.setId(exportParam.getTaskId());
        // A task cancelled before parsing starts is failed and then removed from the cancel set.
        // The monitor is never started.
        if (ExportCancelTaskSet.isCancelled(exportParam.getTaskId())) {
            fail(statusBean, TaskResultDetailEnum.EXPORT_CANCEL, exportParam.getTaskExecBean());
            ExportCancelTaskSet.tryRemove(exportParam.getTaskId());
            return statusBean;
        }
        FileAlterationMonitor monitor = null;
        String dirPath = ExporterSubTask.EXPORT_DIR_PATH + "parsed";
        // This count is the listener's 100% mark, so it is taken before the native call runs.
        Collection<File> files = FileUtils.getFiles(dirPath, ExportSplitManagerImpl.EXPORT_SPLIT_FILE_TYPE);
        if (files.size() > 0) {
            try {
                // 创建一个过滤器
                IOFileFilter filter = FileFilterUtils.and(FileFilterUtils.fileFileFilter(),
                        FileFilterUtils.suffixFileFilter(".xml"));
                // 创建一个文件观察器用于处理文件的格式
                FileAlterationObserver observer = new FileAlterationObserver(dirPath,
                        filter);
                observer.addListener(new XmlListener(dirPath, files.size(), statusBean, exportParam.getTaskExecBean()));
                //创建文件变化监听器
                monitor = new FileAlterationMonitor(EXPORT_PARSE_PROGRESS_MONITOR_INTERVAL);
                // 添加到监视器中
                monitor.addObserver(observer);
                // If starting throws, the error is only logged and the export continues without
                // intermediate progress; monitor is then still non-null and is stopped later.
                monitor.start();
            } catch (Exception e) {
                logger.error("Exception while starting the file system watcher.", e);
            }
            try {
                int result = 0;
                // dataType labels the entry added after the last native call. In the ArchOne
                // config-value path it is reassigned twice, so that final entry carries the
                // config-value type.
                String dataType = exportParam.getScaleKeyDataType();
                // 存档One 导出-->选中按键数据--> 导出此数据和按键配置
                if (exportParam.isToArchOne()) {

                    // With config values, two native exports run against the same config file:
                    // first the plain key data through the Caesar API, skipped when that type is
                    // empty, then the config values through the Caesar config API. Each run needs
                    // the file's data type rewritten first. The first run's result is recorded at
                    // once because result is overwritten by the second.
                    if (exportParam.isExportConfigValue()) {
                        dataType = exportParam.getScaleKeyDataTypeWithoutConfigValue();
                        if (!StringUtils.isEmpty(dataType)) {
                            parseConfiguration(exportParam.getConfigFilePath(), dataType);
                            result = MtImportExportApiProxy
                                    .getInstance(MTImportCaesarApi.class.getSimpleName())
                                    .ExportW(new WString(exportParam.getConfigFilePath()),
                                            new WString(exportParam.getTemplateFilePath()));
                            convertParseResultDetail(result, dataType, statusBean, exportParam.getTaskExecBean());
                        }
                        dataType = exportParam.getScaleKeyDataTypeConfigValue();
                        parseConfiguration(exportParam.getConfigFilePath(), dataType);
                        result = MtImportExportApiProxy
                                .getInstance(MTImportCaesarConfigApi.class.getSimpleName())
                                .ExportW(new WString(exportParam.getConfigFilePath()),
                                        new WString(exportParam.getTemplateFilePath()));
                    } else {
                        // parseConfiguration is not called here, so the Caesar API reads the
                        // config file as it stands.
                        result = MtImportExportApiProxy
                                .getInstance(MTImportCaesarApi.class.getSimpleName())
                                .ExportW(new WString(exportParam.getConfigFilePath()),
                                        new WString(exportParam.getTemplateFilePath()));
                    }
                } else {
                    // Non-ArchOne exports use the main API, also with the config file unchanged.
                    result = MtImportExportApiProxy
                            .getInstance(MtImportMainApi.class.getSimpleName())
                            .ExportW(new WString(exportParam.getConfigFilePath()),
                                    new WString(exportParam.getTemplateFilePath()));
                }

                // Stopped before the final results are set, so the listener no longer writes
                // progress into the status bean after that point.
                if (monitor != null) {
                    try {
                        monitor.stop();
                    } catch (Exception e) {
                        logger.error("Exception while stopping the file system watcher.", e);
                    }
                }

                // After this call the parse result list holds one entry per native run, so it is
                // never empty and the loop below always sees at least one entry.
                convertParseResultDetail(result, dataType, statusBean, exportParam.getTaskExecBean());

                // Each entry clears one flag: one successful entry gives SUCCESSFUL, one success
                // plus one failure gives PARTIAL_SUCCESSFUL. This overwrites the overall result
                // set by convertParseResultDetail or fail, while the result detail they set stays.
                boolean isAllFailed = true;
                boolean isAllSuccessful = true;
                for(ExportParseStatusBean writeStatusBean : statusBean.getParseResultList()){
                    boolean isExportPresetKey = false;
                    // For preset keys, any counts read from ParseResult.xml are replaced below by
                    // a single item, one success or one failure.
                    if(writeStatusBean.getImportType().equals(DataTypeEnum.PRESETKEY.scaleKeyType())){
                        isExportPresetKey = true;
                    }
                    if(TaskResultEnum.SUCCESSFUL.value().equals(writeStatusBean.getResult())){
                        isAllFailed = false;
                        //即使导出预设按键成功，也只显示为提示信息中，1/1，写入时成功或失败
                        if(isExportPresetKey) {
                            writeStatusBean.setTotalCount(1);
                            writeStatusBean.setWriteSuccessCount(1);
                        }
                    }else{
                        isAllSuccessful = false;
                        if(isExportPresetKey) {
                            writeStatusBean.setTotalCount(1);
                            writeStatusBean.setWriteFailCount(1);
                        }
                    }
                }
                if(isAllSuccessful){
                    statusBean.setResult(TaskResultEnum.SUCCESSFUL.value());
                }else if(isAllFailed){
                    statusBean.setResult(TaskResultEnum.FAILED.value());
                }else{
                    statusBean.setResult(TaskResultEnum.PARTIAL_SUCCESSFUL.value());
                }
                // Cancellation cannot interrupt the native call, so it is checked once the call
                // returns. A cancelled task is reported as failed even when the export itself
                // succeeded.
                if (ExportCancelTaskSet.isCancelled(exportParam.getTaskId())) {
                    fail(statusBean, TaskResultDetailEnum.EXPORT_CANCEL, exportParam.getTaskExecBean());
                    ExportCancelTaskSet.tryRemove(exportParam.getTaskId());
                    return statusBean;
                }
                // No JMS message is sent on this path. The values travel in the returned bean and
                // in the shared TaskExecBean.
                statusBean.setParseProgress(100);
                if (exportParam.getTaskExecBean() != null) {
                    exportParam.getTaskExecBean().setProgress(100);
                }
            } catch (Throwable e) {
                logger.error("Exception while invoking export api: " + e);
                // The watcher is stopped here too, else its thread keeps polling and sending
                // progress; one already stopped above only logs that it is not running.
                if (monitor != null) {
                    try {
                        monitor.stop();
                    } catch (Exception ex) {
                        logger.error("Exception while stopping the file system watcher.", ex);
                    }
                }
                // Any Throwable from the native call or from result handling ends as a write
                // error, replacing the result computed so far.
                fail(statusBean, TaskResultDetailEnum.EXPORT_PARSER_EXPORT_FILE_WRITE_ERROR, exportParam.getTaskExecBean());
            }
        }else{
            // With no batch files in the parsed folder, no monitor is started and no native call
            // is made.
            fail(statusBean, TaskResultDetailEnum.EXPORT_NO_SPLIT_FILE_ERROR, exportParam.getTaskExecBean());
        }

        return statusBean;
    }

    /**
     * Rewrites the config file in place with a new data type. The whole file is unmarshalled first
     * and only then reopened for writing, since FileOutputStream truncates it. A null type leaves
     * the file as is. Any error is logged and swallowed, so the native export then runs with
     * whatever the file holds.
     */
    private void parseConfiguration(String configFilePath, String dataType) {
        if (dataType == null) {
            return;
        }
        Writer writer = null;
        // The outer try catches an exception thrown by close itself.
        try {
            try {
                MTImportConfiguration configuration =
                        (MTImportConfiguration) unmarshaller.unmarshal(new StreamSource(configFilePath));
                configuration.setDataType(dataType);
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(configFilePath)), "UTF-8"));
                marshaller.marshal(configuration, new StreamResult(writer));
            } catch (Exception e) {
                logger.error("Exception in parse export config file: " + e);
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        } catch (Exception e) {
            logger.error("Exception in parse export config file: " + e);
        }
    }

    /**
     * Builds one entry per native run and always appends it. A zero code counts as success and
     * takes its totals from ParseResult.xml. Any other code is mapped through
     * ImportExportUtils.parseReturnCode and marks both the entry and the whole task failed,
     * without sending a message. Only the ParseResult.xml failures go through fail and send one.
     */
    private void convertParseResultDetail(int result, String dataType, ExportStatusBean statusBean, TaskExecBean taskExecBean) {
        ExportParseStatusBean writeStatusBean = new ExportParseStatusBean();
        writeStatusBean.setImportType(dataType);
        if (result == 0) { //解析成功
            writeStatusBean.setResult(TaskResultEnum.SUCCESSFUL.value());
            // The same fixed path is read after each native run, so each entry takes whatever that
            // file holds at that moment.
            File parseResultFile = new File(ExporterSubTask.EXPORT_DIR_PATH + "ParseResult.xml");
            // A missing or unreadable ParseResult.xml fails the task and the entry, which has no
            // counts.
            if (!parseResultFile.exists()) {
                logger.error("Export result file ParseResult.xml not found in " + parseResultFile);
                writeStatusBean.setResult(TaskResultEnum.FAILED.value());
                fail(statusBean, TaskResultDetailEnum.EXPORT_NO_PARSE_RESULT_XML_ERROR, taskExecBean);
            } else {
                try {
                    MTRunResult mTRunResult = (MTRunResult) unmarshaller.unmarshal(new StreamSource(parseResultFile));
                    writeStatusBean.setTotalCount(mTRunResult.getMTResult().getTotalCount());
                    writeStatusBean.setWriteSuccessCount(mTRunResult.getMTResult().getSucceededCount());
                    writeStatusBean.setWriteFailCount(mTRunResult.getMTResult().getFailedCount());
                } catch (Exception e) {
                    logger.error("Exception while parse ParseResult.xml: " + e);
                    writeStatusBean.setResult(TaskResultEnum.FAILED.value());
                    fail(statusBean, TaskResultDetailEnum.EXPORT_PARSE_RESULT_XML_ERROR, taskExecBean);
                }
            }

        } else {
            logger.error("Error while export data, result code: " + result);
            int resultDetail = ImportExportUtils.parseReturnCode(result);
            writeStatusBean.setResult(TaskResultEnum.FAILED.value());
            writeStatusBean.setResultDetail(resultDetail);
            statusBean.setResult(TaskResultEnum.FAILED.value());
            statusBean.setResultDetail(resultDetail);
        }
        statusBean.getParseResultList().add(writeStatusBean);
    }

    /**
     * Integer division truncates the scaled part before the split share is added. With the 60/40
     * split named below, parse progress 33 gives 33 * 40 / 100 = 13, plus 60 = 73.
     */
    private void changeProgress(ExportStatusBean statusBean, TaskExecBean taskExecBean, int progress) {
        statusBean.setParseProgress(progress);
        // 写入进度是60%~100%，即写入进度在60的基础上，加上(写入进度 * 0.4)
        int totalProgress = progress * ExporterSubTask.PARSE_PERCENT / 100 + ExporterSubTask.SPLIT_PERCENT;
        sendUpdate(statusBean, taskExecBean, totalProgress);
    }

    /**
     * Marks the task failed and sends total progress at the top of the parse range. changeProgress
     * also sets parse progress to 100, so the 0 set for a null value is replaced before sending.
     */
    private void fail(ExportStatusBean statusBean, TaskResultDetailEnum resultDetail, TaskExecBean taskExecBean) {
        if (statusBean.getParseProgress() == null) {
            statusBean.setParseProgress(0);
        }
        statusBean.setResult(TaskResultEnum.FAILED.value());
        statusBean.setResultDetail(resultDetail.value());
        changeProgress(statusBean, taskExecBean, 100);
    }

    /**
     * With no TaskExecBean the whole status bean goes out as an export update. Otherwise only the
     * TaskExecBean is sent, with execProgress copied into it.
     */
    private void sendUpdate(ExportStatusBean statusBean, TaskExecBean taskExecBean, int execProgress) {
        if (taskExecBean == null) {
            jmsSender.sendExportUpdated(statusBean);
        } else {
            taskExecBean.setProgress(execProgress);
            jmsSender.sendTaskExecUpdated(taskExecBean);
        }
    }

    /**
     * Runs on the monitor's thread and writes the shared status bean while doParse waits on the
     * native call. Only deletions are handled; created or changed files send nothing.
     */
    private class XmlListener extends FileAlterationListenerAdaptor {
        private String destDir;
        private int xmlCount;
        private ExportStatusBean statusBean;
        private TaskExecBean taskExecBean;

        public XmlListener(String destDir, int xmlCount, ExportStatusBean statusBean, TaskExecBean taskExecBean) {
            this.destDir = destDir;
            this.xmlCount = xmlCount;
            this.statusBean = statusBean;
            this.taskExecBean = taskExecBean;
        }

        @Override
        public void onFileDelete(File file) {
            Collection<File> files = FileUtils.getFiles(destDir, ExportSplitManagerImpl.EXPORT_SPLIT_FILE_TYPE);
            // Remaining files are recounted rather than decremented, so several deletions within
            // one poll still give the right figure. For example, xmlCount 4 with 1 file left gives
            // (4 - 1) * 100 / 4 = 75. xmlCount is at least 1 because the listener is only created
            // when files exist.
            int parseProgress = (xmlCount - files.size()) * 100 / xmlCount;
            changeProgress(statusBean, taskExecBean, parseProgress);
        }
    }

}
