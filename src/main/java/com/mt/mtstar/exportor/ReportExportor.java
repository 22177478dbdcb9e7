/*
 * Builds the transaction report of one report task. It loads the task, works out the columns,
 * turns the stored filters into one query filter, reads the matching transaction log rows in trade
 * time order, and skips rows older than the report period. It then writes a header of localized
 * captions and one row per log, stages the file, and delivers it. Progress 50 is reported once the
 * rows are collected, and finish reports 100 with the result. The staged file is deleted whatever
 * the outcome.
 */
package com.mt.mtstar.exportor;

import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.ExportorParamBean;
import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.DataFields;
import com.mt.mtstar.domain.entity.ReportFilter;
import com.mt.mtstar.domain.entity.TaskReport;
import com.mt.mtstar.domain.entity.TransactionLog;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.service.report.ReportFilterService;
import com.mt.mtstar.service.report.TransactionLogService;
import com.mt.mtstar.service.system.DataFieldsService;
import com.mt.mtstar.service.task.TaskReportService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * The transaction report of a report task (TaskReport id): the transaction log rows of its period
 * that match its filters, in trade time order, with the columns its script names under their
 * data-field captions, written as CSV or a workbook and delivered to the task's destination.
 * Progress goes to the exec bean (task path) or the export status bean (console request).
 */
@Component
public class ReportExportor {
    private static final Logger logger = LoggerFactory.getLogger(ReportExportor.class);

    @Resource
    private TaskReportService taskReportService;
    @Resource
    private ReportFilterService reportFilterService;
    @Resource
    private TransactionLogService transactionLogService;
    @Resource
    private DataFieldsService dataFieldsService;
    @Resource
    private MessageSource messageSource;
    @Resource
    private JmsSender jmsSender;

    /** Writes and delivers the report; false when it could not be. */
    public boolean export(ExportorParamBean param) {
        boolean ok = false;
        // detail starts as unknown error and becomes the write error code only once the file is
        // written. So a failed or false delivery reports that code, while any earlier failure
        // reports unknown error.
        Integer detail = TaskResultDetailEnum.UNKNOWN_ERROR_TYPE.value();
        File file = null;
        try {
            TaskReport task = taskReportService.find(param.getId());
            List<String> columns = columns(task);
            CommonFilter filter = new CommonFilter();
            for (ReportFilter f : reportFilterService.list(
                    new CommonFilter().addExact("taskReportId", task.getId()), null)) {
                // A comma-separated value with one entry, such as "A", becomes an exact match; a
                // value such as "A,B" becomes a within match on [A, B].
                List<String> values = Arrays.asList(f.getFilterValue().split(","));
                if (values.size() == 1) {
                    // Filter field names go through property, for example "PLU_NO" becomes pluNo.
                    filter.addExact(property(f.getFieldName()), values.get(0));
                } else {
                    filter.addWithin(property(f.getFieldName()), values);
                }
            }
            // A null reportDays counts as 0, which keeps every row whatever its trade time.
            int days = task.getReportDays() == null ? 0 : task.getReportDays();
            // The product is taken as a long because 30 days is already 2,592,000,000 ms, which is
            // beyond the int range.
            Date since = new Date(System.currentTimeMillis() - days * 86_400_000L);
            Locale locale = SystemConfigSettings.getInstance().getLocale();
            List<List<Object>> rows = new ArrayList<>();
            List<Object> header = new ArrayList<>();
            for (String column : columns) {
                // The caption key is the column in snake case, for example tradeTime becomes
                // "ui_fields_trade_time". A missing message makes Spring throw, which fails the
                // export.
                header.add(messageSource.getMessage(
                        "ui_fields_" + column.replaceAll("([A-Z])", "_$1").toLowerCase(), null, locale));
            }
            rows.add(header);
            for (TransactionLog log : transactionLogService.list(filter,
                    Collections.singletonList(new OrderByDto("tradeTime")))) {
                // The period is applied in memory after the query. With days above 0, rows that
                // have no trade time are dropped as well.
                if (days > 0 && (log.getTradeTime() == null || log.getTradeTime().before(since))) {
                    continue;
                }
                // Cells are read by property name, so a column the log lacks makes the read throw
                // and fails the export.
                BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(log);
                List<Object> row = new ArrayList<>();
                for (String column : columns) {
                    row.add(bean.getPropertyValue(column));
                }
                rows.add(row);
            }
            // For a console request, 50 maps to split progress 100 and parse progress 0.
            ExportFiles.progress(jmsSender, param, 50);
            // The staged file takes the destination's extension, and csv when the destination has
            // none.
            file = ExportFiles.stage(task.getDestDatafilePath(), "csv");
            // Writes a single sheet named Report; it becomes a workbook only for a .xls or .xlsx
            // destination, and CSV otherwise.
            ExportFiles.write(file, Collections.singletonMap("Report", rows));
            detail = TaskResultDetailEnum.EXPORT_FTP_WRITE_ERROR.value();
            ok = ExportFiles.deliver(file, task.getDestDatafileUrlType(), task.getDestDatafilePath(),
                    task.getRemoteLoginName(), task.getRemoteLoginPwd(), task.getRemoteTransMode());
        } catch (Exception e) {
            logger.error("Exception while exporting the report of " + param.getId(), e);
        } finally {
            // deleteQuietly accepts a null file, so a failure before staging needs no special
            // case.
            FileUtils.deleteQuietly(file);
        }
        // Sets the result, with detail only on failure, reports progress 100, and returns ok.
        return ExportFiles.finish(jmsSender, param, ok, detail);
    }

    /** The script's columns, else the enabled TRANSACTION_LOG data fields, as properties. */
    private List<String> columns(TaskReport task) {
        List<String> columns = new ArrayList<>();
        // A task without a report script, or whose script is blank, falls back to the data fields.
        String script = task.getReportScript() == null ? null : task.getReportScript().getScript();
        if (StringUtils.hasText(script)) {
            // The script is a comma-separated list of names, each trimmed. For example,
            // "TRADE_TIME, pluNo" gives tradeTime and pluNo.
            for (String name : script.split(",")) {
                columns.add(property(name.trim()));
            }
            return columns;
        }
        // The fallback uses the enabled TRANSACTION_LOG data fields in field order.
        for (DataFields field : dataFieldsService.list(new CommonFilter()
                        .addExact("dataType", DataTypeEnum.TRANSACTION_LOG.value())
                        .addExact("isEnabled", OnOffEnum.ON.value()),
                Collections.singletonList(new OrderByDto("fieldOrder")))) {
            columns.add(property(field.getFieldName()));
        }
        return columns;
    }

    /** "DETAILS_PLU_NO" or "detailsPluNo" to the property detailsPluNo. */
    private static String property(String name) {
        // Names without an underscore are returned unchanged, so camelCase names pass straight
        // through.
        if (!name.contains("_")) {
            return name;
        }
        StringBuilder sb = new StringBuilder();
        // The name is lower-cased and every part after the first is capitalized: "DETAILS_PLU_NO"
        // gives details, Plu and No, which join as detailsPluNo.
        for (String part : name.toLowerCase().split("_")) {
            sb.append(sb.length() == 0 ? part : StringUtils.capitalize(part));
        }
        return sb.toString();
    }
}
