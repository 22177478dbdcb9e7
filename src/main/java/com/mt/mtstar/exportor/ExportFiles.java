package com.mt.mtstar.exportor;

import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.common.util.VfsTool;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.ExportorParamBean;
import com.mt.mtstar.domain.jms.ExportStatusBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Writes the tables of the report files and delivers the files to their destinations. */
public final class ExportFiles {
    private static final Logger logger = LoggerFactory.getLogger(ExportFiles.class);

    /** Staging folder of the report files. */
    public static final String REPORT_DIR_PATH =
            System.getProperty("user.dir") + File.separator + "report" + File.separator;

    private ExportFiles() {}

    /** A new staging file with the extension of the destination, or defaultExtension. */
    public static File stage(String dest, String defaultExtension) {
        // Random names keep concurrent exports apart. "/out/day.xlsx" stages as "<uuid>.xlsx", and
        // a destination without an extension gets defaultExtension. The staging folder is resolved
        // once, from user.dir when the class loads.
        String ext = FilenameUtils.getExtension(dest);
        return new File(
                REPORT_DIR_PATH + UUID.randomUUID() + "." + (ext.isEmpty() ? defaultExtension : ext));
    }

    /**
     * Reports progress (0..100) of an exportor: to the exec bean of a task run, and to the export
     * status bean of a console request (data collection as split, file writing as parse progress).
     */
    public static void progress(JmsSender jmsSender, ExportorParamBean param, int progress) {
        ExportStatusBean status = param.getExportStatusBean();
        if (status != null) {
            // The first half of the progress drives split and the second half drives parse. 30
            // gives split 60 and parse 0, 75 gives 100 and 50, and 100 gives 100 and 100.
            status.setSplitProgress(Math.min(100, progress * 2));
            status.setParseProgress(Math.max(0, progress * 2 - 100));
            jmsSender.sendExportUpdated(status);
        }
        // Both beans may be present, and each gets its own update. The exec bean gets the raw
        // value.
        if (param.getTaskExecBean() != null) {
            param.getTaskExecBean().setProgress(progress);
            jmsSender.sendTaskExecUpdated(param.getTaskExecBean());
        }
    }

    /** Sets the result (with the detail when failed), reports progress 100 and returns ok. */
    public static boolean finish(JmsSender jmsSender, ExportorParamBean param, boolean ok,
            Integer failedDetail) {
        ExportStatusBean status = param.getExportStatusBean();
        if (status != null) {
            status.setResult(ok ? TaskResultEnum.SUCCESSFUL.value() : TaskResultEnum.FAILED.value());
            // The detail is cleared on success, so failedDetail matters only when ok is false.
            status.setResultDetail(ok ? null : failedDetail);
        }
        // This is sent after the result is set, so the final update already carries it.
        progress(jmsSender, param, 100);
        return ok;
    }

    /** True for a destination that names an Excel workbook (.xls or .xlsx). */
    public static boolean isExcel(String path) {
        // Case is ignored, so "A.XLSX" counts as Excel.
        String ext = FilenameUtils.getExtension(path).toLowerCase();
        return "xls".equals(ext) || "xlsx".equals(ext);
    }

    /**
     * Writes the sheets (name to rows) as a workbook for an .xls (HSSF) or .xlsx (XSSF) file, else
     * the first sheet as UTF-8 CSV.
     */
    public static void write(File file, Map<String, List<List<Object>>> sheets) throws Exception {
        // Creates the staging folder on first use.
        FileUtils.forceMkdir(file.getAbsoluteFile().getParentFile());
        if (!isExcel(file.getName())) {
            try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                    CSVPrinter printer = new CSVPrinter(w, CSVFormat.DEFAULT)) {
                // Only the first sheet is written, and the map must hold at least one sheet. A
                // null is written as an empty field and a Date as yyyy-MM-dd HH:mm:ss.
                for (List<Object> values : sheets.values().iterator().next()) {
                    for (Object v : values) {
                        printer.print(text(v));
                    }
                    printer.println();
                }
            }
            return;
        }
        // Lower-cased names ending in x (".xlsx") get XSSF and others (".xls") get HSSF. Both
        // workbook and stream close after wb.write.
        try (Workbook wb = file.getName().toLowerCase().endsWith("x") ? new XSSFWorkbook()
                : new HSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            for (Map.Entry<String, List<List<Object>>> e : sheets.entrySet()) {
                Sheet sheet = wb.createSheet(e.getKey());
                int r = 0;
                for (List<Object> values : e.getValue()) {
                    // Rows and cells are numbered from 0 in list order. Each Number becomes a
                    // double cell, and a null leaves no cell at all.
                    Row row = sheet.createRow(r++);
                    for (int c = 0; c < values.size(); c++) {
                        Object v = values.get(c);
                        if (v instanceof Number) {
                            row.createCell(c).setCellValue(((Number) v).doubleValue());
                        } else if (v != null) {
                            row.createCell(c).setCellValue(text(v));
                        }
                    }
                }
            }
            wb.write(out);
        }
    }

    private static String text(Object v) {
        // Dates use the same pattern as trace creation dates, and null becomes an empty string.
        return v instanceof Date ? DateUtils.date2String((Date) v, "yyyy-MM-dd HH:mm:ss")
                : v == null ? "" : v.toString();
    }

    /**
     * Copies the file to the destination: uploads it to the URL for REMOTE, copies it to the path
     * for LOCAL_SERVER (both replace what is there). False when it could not be delivered.
     */
    public static boolean deliver(File file, String urlType, String dest, String login, String pwd,
            Integer transMode) {
        try {
            if ("REMOTE".equals(urlType)) {
                VfsTool vfsTool = VfsTool.create(dest, login, pwd, transMode);
                try {
                    // The upload runs only after a successful connect. A null tool or a failed
                    // connect gives false.
                    return vfsTool != null && vfsTool.tryConnect() && vfsTool.upload(file.getAbsolutePath());
                } finally {
                    // Disconnects even when the upload fails or throws.
                    if (vfsTool != null) {
                        vfsTool.disconnect();
                    }
                }
            }
            if ("LOCAL_SERVER".equals(urlType)) {
                FileUtils.copyFile(file, new File(dest));
                return true;
            }
            // Any other type, null included, is logged and delivers nothing.
            logger.error("Unknown destination type {} of {}", urlType, dest);
        } catch (Exception e) {
            // Exceptions are logged and end in false rather than propagating.
            logger.error("Exception while delivering " + file + " to " + dest, e);
        }
        return false;
    }
}
