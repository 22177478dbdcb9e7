/*
 * Exports one scale's sales-detail transaction log rows to a GBK-encoded, tab-separated text file,
 * then copies it to a local path or uploads it to a remote server. execute reads the sub task from
 * the context, records start and end log details for scheduled runs, and hands off to
 * processTransactionExport. processTransactionExport pages through the rows and writes one line
 * per exportable row. It marks written rows with process flag -1 and, after delivery, moves -1 to
 * 1, or back to 0 if an exception occurs. Progress is published over JMS only when a TaskExecBean
 * is present.
 */
package com.mt.mtstar.task.group.transaction;

import com.mt.mtstar.common.constant.GroupTaskLogSubTaskTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.PriceMethodEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TransactionLogTypeEnum;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.common.util.VfsTool;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.GroupTaskLogDetailBuilder;
import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.business.PageCtrlDto;
import com.mt.mtstar.domain.business.SubTaskDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.business.UpdateFieldInfoDto;
import com.mt.mtstar.domain.entity.NationalCodePlu;
import com.mt.mtstar.domain.entity.TaskTransactionExport;
import com.mt.mtstar.domain.entity.TransactionLog;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.jms.TaskExecBean;
import com.mt.mtstar.domain.scaleproxy.SalesTypeEnum;
import com.mt.mtstar.service.basicdata.NationalCodePluService;
import com.mt.mtstar.service.log.GroupTaskLogDetailService;
import com.mt.mtstar.service.report.TransactionLogService;
import com.mt.mtstar.service.task.TaskTransactionExportService;
import com.mt.mtstar.task.group.SubTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * TransactionExportSubTask.
 */
public class TransactionExportSubTask implements SubTask {

    /** logger. */
    private static final Logger logger = LoggerFactory.getLogger(TransactionExportSubTask.class);

    /** transaction export directory path. */
    private static final String TRANSACTION_EXPORT_DIR_PATH = System.getProperty("user.dir") + File.separator
        + "transaction" + File.separator;

    /** write txt percent. */
    private static final int WRITE_TXT_PERCENT = 80;

    /** batch size of 10000 records. */
    private static final int BATCH_SIZE = 10000;

    /** taskTransactionExportService. */
    @Resource
    private TaskTransactionExportService taskTransactionExportService;

    /** groupTaskLogDetailService. */
    @Resource
    private GroupTaskLogDetailService groupTaskLogDetailService;

    /** transactionLogService. */
    @Resource
    private TransactionLogService transactionLogService;

    /** nationalCodePluService. */
    @Resource
    private NationalCodePluService nationalCodePluService;

    /** jms service. */
    @Resource
    private JmsSender jmsSender;

    @Override
    public SubTaskResultDto execute(Map<String, Object> context) {
        // A missing or wrong-typed context entry fails at the first use inside the try below and
        // is reported as FAILED.
        SubTaskDto subTask = (SubTaskDto)context.get("subTaskInfo");
        Short isScheduled = (Short)context.get("isScheduled");
        TaskExecBean taskExecBean = null;
        // The exec bean is read only for scheduled runs; otherwise it stays null and every
        // sendProgress call returns at once.
        if (OnOffEnum.ON.value().equals(isScheduled)) {
            taskExecBean = (TaskExecBean)context.get("execBean");
        }
        String taskExecId = (String)context.get("taskExecId");
        SubTaskResultDto result = new SubTaskResultDto();
        try {
            //add group task log detail start
            if (OnOffEnum.ON.value().equals(isScheduled)) {
                groupTaskLogDetailService.create(GroupTaskLogDetailBuilder
                    .createStartDetail(taskExecId, GroupTaskLogSubTaskTypeEnum.TRANSACTION_EXPORT, new Date()));
            }
            //find task transaction export
            TaskTransactionExport taskTransactionExport = taskTransactionExportService
                .find(subTask.getId());
            sendProgress(0, taskExecBean);
            boolean isSuccess = this.processTransactionExport(taskTransactionExport, taskExecBean);
            // Only the result code is set here; resultDetail is passed to the end detail as
            // SubTaskResultDto holds it.
            result.setResult(isSuccess ? TaskResultEnum.SUCCESSFUL.value() : TaskResultEnum.FAILED.value());

            //record end log detail
            if (OnOffEnum.ON.value().equals(isScheduled)) {
                groupTaskLogDetailService
                    .create(GroupTaskLogDetailBuilder.createEndDetail(taskExecId,
                        GroupTaskLogSubTaskTypeEnum.TRANSACTION_EXPORT, new Date(), result.getResult(),
                        result.getResultDetail()));
            }
        } catch (Exception e) {
            logger.error("Exception while clean up trace info.", e);
            // An exception anywhere in the try, including from log detail creation, skips the end
            // detail and yields FAILED.
            result.setResult(TaskResultEnum.FAILED.value());
        }
        return result;
    }
    
    /**
     * process transaction export.
     * @param taskTransactionExport task transaction export
     * @param taskExecBean task exec bean
     * @return result
     */
    private boolean processTransactionExport(TaskTransactionExport taskTransactionExport,
        TaskExecBean taskExecBean) {
        // Moves every row with flag -1 back to 0 before starting, so rows left in progress by an
        // earlier run are exported again.
        transactionLogService.updateProcessFlag((short) -1, (short) 0);
        File exportDirectory = new File(TRANSACTION_EXPORT_DIR_PATH);
        if (exportDirectory.exists()) {
            try {
                // Removes the whole export directory with any earlier files, so this run's file is
                // the only one in it.
                FileUtils.deleteQuietly(exportDirectory);
            } catch (Exception e) {
                logger.error("Exception while clean transaction temp directory.", e);
                return false;
            }
        }
        File tempFile = new File(TRANSACTION_EXPORT_DIR_PATH + UUID.randomUUID().toString() + ".txt");
        try {
            // touch creates the missing parent directory as well as the empty file.
            FileUtils.touch(tempFile);
        } catch (IOException e) {
            logger.error("Exception while create transaction temp directory.", e);
            return false;
        }
        PrintWriter printWriter;
        try {
            // These failures return before anything is written, so only the flag reset above has
            // taken effect.
            printWriter = new PrintWriter(tempFile, "GBK");
        } catch (FileNotFoundException | UnsupportedEncodingException e) {
            logger.error("Exception while create transaction PrintWriter.", e);
            return false;
        }
        try {
            // The count filter uses entity field names and matches only flag 0, which after the
            // reset is every candidate row.
            CommonFilter transactionFilter = new CommonFilter();
            transactionFilter.addExact("scaleNo", Integer.valueOf(taskTransactionExport.getScaleNo()));
            transactionFilter.addExact("logType", TransactionLogTypeEnum.DETAILS.value());
            transactionFilter.addExact("salesType", SalesTypeEnum.Sales.value());
            transactionFilter.addExact("processFlag", Short.valueOf((short) 0));
            CommonFilter megaFilter = new CommonFilter();
            megaFilter.addExact("scale_no", Integer.valueOf(taskTransactionExport.getScaleNo()));
            megaFilter.addExact("log_type", TransactionLogTypeEnum.DETAILS.value());
            megaFilter.addExact("sales_type", SalesTypeEnum.Sales.value());
            // The page query also takes flag -1 because rows written on earlier pages are set to
            // -1 as the loop goes on. Keeping them in the result set stops page offsets from
            // shifting and rows from being skipped.
            megaFilter.addWithin("process_flag",
                Arrays
                    .asList(new Short[] {Short.valueOf((short) 0), Short.valueOf((short) -1)}));

            // A fixed descending trade_time order keeps pages consistent between queries.
            OrderByDto megaOrder = new OrderByDto();
            megaOrder.setColumnName("trade_time");
            megaOrder.setDesc(true);
            long recordAmount = transactionLogService.count(transactionFilter);
            int page = 1;
            PageCtrlDto pageCtrl = new PageCtrlDto(page, BATCH_SIZE);
            if (recordAmount > 0) {
                pageCtrl.initPage(recordAmount);
            }

            int pageAmount = pageCtrl.getPageAmount();
            while (page <= pageAmount) {
                List<TransactionLog> transactionLogs = transactionLogService
                    .listForMegaData(megaFilter, megaOrder, pageCtrl);
                // The multiplication comes first, so with 4 pages page 1 reports 80*1/4 = 20 and
                // page 4 reports 80; computing 1/4 first would give 0.
                sendProgress((WRITE_TXT_PERCENT * page / pageAmount), taskExecBean);
                // The page advances before any continue below, so a page with nothing to export
                // cannot repeat forever.
                page++;
                pageCtrl.setCurrentPage(page);
                pageCtrl.initPage(recordAmount);
                List<TransactionLog> exportTransactionLogs = new ArrayList<>();
                for (TransactionLog transactionLog : transactionLogs) {
                    // Only rows with a non-empty lot number are exported.
                    if (!StringUtils.isEmpty(transactionLog.getDetailsLotNumber())) {
                        exportTransactionLogs.add(transactionLog);
                    }

                }
                if (exportTransactionLogs.isEmpty()) {
                    continue;
                }
                List<String> updateIds = new ArrayList<>();
                // One filter is reused for every row and cleared before each lookup.
                CommonFilter nationalCodePluFilter = new CommonFilter();
                for (TransactionLog transactionLog : exportTransactionLogs) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(DateUtils.date2String(transactionLog.getTradeTime(), "yyyy-MM-dd HH:mm:ss"))
                        .append("\t").append(transactionLog.getDetailsLotNumber()).append("\t");
                    // A row without a PLU number is dropped, and its half-built line is never
                    // written. It is not added to updateIds, so its flag stays 0.
                    if (transactionLog.getDetailsPluNo() == null) {
                        continue;
                    }
                    int pluNo = transactionLog.getDetailsPluNo();
                    nationalCodePluFilter.getFilterFieldList().clear();
                    nationalCodePluFilter.addExact("folderNo", 0);
                    nationalCodePluFilter.addExact("pluNo", pluNo);
                    // The national code for the PLU in folder 0 is preferred; with no match the
                    // PLU name fills the column.
                    List<NationalCodePlu> nationalCodePlus = nationalCodePluService.list(nationalCodePluFilter, null);
                    if (!nationalCodePlus.isEmpty()) {
                        stringBuilder.append(nationalCodePlus.get(0).getNationalCode());
                    } else {
                        stringBuilder.append(transactionLog.getDetailsPluName());
                    }
                    // The price keeps two decimals and the amount three, so 12.5 prints as "12.50"
                    // and 0.5 as "0.500".
                    DecimalFormat priceFormat = new DecimalFormat("0.00");
                    DecimalFormat weightFormat = new DecimalFormat("0.000");
                    stringBuilder.append("\t");
                    stringBuilder.append(transactionLog.getDetailsBoothNumber());
                    stringBuilder.append("\t").append(priceFormat.format(
                        CheckUtils.checkDouble(transactionLog.getDetailsUnitPrice()))).append("\t");
                    int pluType = CheckUtils.checkInteger(transactionLog.getDetailsPluType());
                    // By-weight items print the weight and by-quantity items the quantity. Other
                    // types leave the column empty between its tabs.
                    if (PriceMethodEnum.BY_WEIGHT.value().equals(pluType)) {
                        stringBuilder.append(weightFormat.format(CheckUtils.checkDouble(
                            transactionLog.getDetailsWeight())));
                    } else if (PriceMethodEnum.BY_QUNANTITY.value().equals(pluType)) {
                        stringBuilder.append(weightFormat.format(CheckUtils.checkDouble(
                            transactionLog.getDetailsQuantity())));
                    }
                    stringBuilder.append("\t").append(priceFormat.format(CheckUtils
                        .checkDouble(transactionLog.getDetailsTotalPrice())));
                    // Lines end with CRLF.
                    stringBuilder.append("\r\n");
                    updateIds.add(transactionLog.getId());
                    // This only changes the in-memory object; the stored flag is changed by the
                    // update call after the page.
                    transactionLog.setProcessFlag((short) 1);
                    printWriter.write(stringBuilder.toString());
                }
                // Flushing each page puts its lines in the file before their rows are flagged.
                printWriter.flush();
                List<UpdateFieldInfoDto> updateFieldInfoDtos = new ArrayList<>();
                // Exported rows get -1 (in progress) rather than 1, so an exception can roll them
                // back to 0.
                updateFieldInfoDtos.add(new UpdateFieldInfoDto("processFlag", Short.valueOf((short) -1), 1));
                transactionLogService.update(updateFieldInfoDtos, updateIds);
            }
            // For any other destination type the file is written but not delivered, and the rows
            // are still moved to 1 with a true result.
            if ("LOCAL_SERVER".equals(taskTransactionExport.getDestDatafileUrlType())) {
                //write to local server
                FileUtils.copyFile(tempFile, new File(taskTransactionExport.getDestDatafilePath()));
                sendProgress(100, taskExecBean);
            } else if ("REMOTE".equals(taskTransactionExport.getDestDatafileUrlType())) {
                //write to remote server
                VfsTool vfsTool = VfsTool.create(taskTransactionExport.getDestDatafilePath(),
                    taskTransactionExport.getRemoteLoginName(), taskTransactionExport.getRemoteLoginPwd(),
                    taskTransactionExport.getRemoteTransMode());
                // Reports 90 before connecting and uploading.
                sendProgress(90, taskExecBean);
                try {
                    boolean isUploaded = false;
                    // A null tool or a failed connection leaves isUploaded false.
                    if (vfsTool != null && vfsTool.tryConnect()) {
                        isUploaded = vfsTool.upload(tempFile.getAbsolutePath());
                    }
                    if (!isUploaded) {
                        logger.error("Exception while connect or upload file to ftp");
                        // This return bypasses the catch below, so rows stay at -1 until the next
                        // run resets them to 0.
                        return false;
                    }
                } finally {
                    if (vfsTool != null) {
                        // The connection is released whether the upload succeeded, failed or
                        // threw.
                        vfsTool.disconnect();
                    }
                }
                sendProgress(100, taskExecBean);
            }
            // Delivery finished, so every row marked -1 is committed to 1.
            transactionLogService.updateProcessFlag((short) -1, (short) 1);
        } catch (Exception e) {
            try {
                // Rolls in-progress rows back to 0; its own failure is only logged, so the
                // original exception still gets logged and the method returns false.
                transactionLogService.updateProcessFlag((short) -1, (short) 0);
            } catch (Exception ex) {
                logger.error("Exception updating the process flag.", ex);
            }
            logger.error("Exception while export transaction log.", e);
            return false;
        } finally {
            if (printWriter != null) {
                // Closes the writer on every path out of the try, including the early return after
                // a failed upload.
                printWriter.close();
            }
        }
        return true;
    }

    /**
     * send progress.
     * @param progress the progress
     * @param taskExecBean the task exec bean, absent for unscheduled runs
     */
    protected void sendProgress(int progress, TaskExecBean taskExecBean) {
        // Unscheduled runs have no exec bean, so no progress is sent.
        if (taskExecBean == null) {
            return;
        }
        taskExecBean.setProgress(progress);
        // The updated bean carries the new percentage to listeners over JMS.
        jmsSender.sendTaskExecUpdated(taskExecBean);
    }
}
