/*
 * Checks the scale report and the transaction report both as subtasks of a group task and as
 * requests sent on the ReportExportOperate and ScaleExportOperate messages. Helpers save a
 * disabled online scale, transaction log rows and a report task. The report task is inserted with
 * plain SQL; its script lists four columns and its filter keeps one scale number. Spreadsheets are
 * read back with Apache POI as a list of cell texts, CSV files as lines.
 */
package com.mt.mtstar.task.group.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.ScaleOnlineStatusEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskScaleReportExport;
import com.mt.mtstar.domain.entity.TransactionLog;
import com.mt.mtstar.service.device.ScaleService;
import com.mt.mtstar.service.report.TransactionLogService;
import com.mt.mtstar.service.task.TaskScaleReportExportService;
import com.mt.mtstar.task.TaskServerTestBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

/** The scale report and the transaction report: as group subtasks and as console requests. */
class ReportExportTest extends TaskServerTestBase {

    @Test
    void scaleAndTransactionReportSubtasksWriteTheirFiles() throws Exception {
        String scaleName = scale();
        // The transactions get their own random scale number, unrelated to the saved scale. The
        // report filter on SCALE_NO then keeps only these rows, whatever else the table holds.
        int scaleNo = ThreadLocalRandom.current().nextInt(100_000, 900_000);
        log(scaleNo, "Apple", 1_700_000_000_000L);
        log(scaleNo, "Pear", 1_700_000_060_000L);
        Path dir = Files.createTempDirectory("reports");
        // The SCALE_REPORT_EXPORT subtask gets a full file path here, unlike the request test,
        // which passes a folder.
        String scaleReport = scaleReportTask(dir + "/scales.xlsx");
        String report = reportTask(scaleNo, dir + "/report.csv");
        Task task = groupTask("[{\"subTaskIndex\":0,\"taskType\":\"SCALE_REPORT_EXPORT\",\"id\":\""
                + scaleReport + "\"},{\"subTaskIndex\":1,\"taskType\":\"REPORT_EXPORT\",\"id\":\""
                + report + "\"}]");

        runNow(task.getId());

        assertEquals(TaskResultEnum.SUCCESSFUL.value(), awaitFinished(task.getId(), 60).getResult());
        assertTrue(cells(dir.resolve("scales.xlsx").toFile()).contains(scaleName));
        List<String> lines = Files.readAllLines(dir.resolve("report.csv"));
        // Expects three lines: a header, then the two logs with the earlier trade time first.
        assertEquals(3, lines.size(), lines.toString());
        // The columns follow the report script: the trade time as time() formats it, the scale
        // number, the PLU name and the price 3.75 that log() stores.
        assertEquals(time(1_700_000_000_000L) + "," + scaleNo + ",Apple,3.75", lines.get(1));
        assertEquals(time(1_700_000_060_000L) + "," + scaleNo + ",Pear,3.75", lines.get(2));
    }

    @Test
    void reportAndScaleExportsRequestedOverJmsWriteTheirFilesAndSendStatus() throws Exception {
        String scaleName = scale();
        int scaleNo = ThreadLocalRandom.current().nextInt(100_000, 900_000);
        log(scaleNo, "Plum", 1_700_000_000_000L);
        Path dir = Files.createTempDirectory("reports");
        String report = reportTask(scaleNo, dir + "/report.xls");
        // The scale report is given a folder rather than a file. The file is then expected in it
        // as Scale.xls.
        String scaleReport = scaleReportTask(dir.toString());
        BlockingQueue<String> updates = listen("ExportUpdated");

        send("ReportExportOperate", "{\"id\":\"" + report + "\"}");
        // The scale request uses the key "ID" (the report request uses "id") and carries an extra
        // "unknown" field that must not stop the export.
        send("ScaleExportOperate", "{\"ID\":\"" + scaleReport + "\",\"unknown\":1}");

        List<String> finished = new ArrayList<>();
        // For up to 60 seconds, updates are polled one second at a time. Only those with
        // parseProgress 100 that mention one of the two ids are kept, and the loop ends once two
        // are kept.
        long end = System.currentTimeMillis() + 60_000;
        while (finished.size() < 2 && System.currentTimeMillis() < end) {
            String u = updates.poll(1, TimeUnit.SECONDS);
            if (u != null && u.contains("\"parseProgress\":100")
                    && (u.contains(report) || u.contains(scaleReport))) {
                finished.add(u);
            }
        }
        assertEquals(2, finished.size(), finished.toString());
        for (String id : List.of(report, scaleReport)) {
            // Each id needs its own finished update whose result is SUCCESSFUL, so two updates for
            // the same id do not pass.
            assertTrue(finished.stream().anyMatch(u -> u.contains("\"id\":\"" + id + "\"")
                    && u.contains("\"result\":" + TaskResultEnum.SUCCESSFUL.value())), finished.toString());
        }
        assertTrue(cells(dir.resolve("report.xls").toFile()).contains("Plum"));
        assertTrue(cells(dir.resolve("Scale.xls").toFile()).contains(scaleName));
    }

    /** The texts of every cell of the workbook. */
    private static List<String> cells(File file) throws Exception {
        List<String> cells = new ArrayList<>();
        // WorkbookFactory opens both .xls and .xlsx files. DataFormatter returns each cell as
        // displayed text, so values are compared as strings.
        try (Workbook wb = WorkbookFactory.create(file)) {
            wb.forEach(sheet -> {
                for (Row row : sheet) {
                    row.forEach(c -> cells.add(new DataFormatter().formatCellValue(c)));
                }
            });
        }
        return cells;
    }

    /**
     * Saves a scale in folder 0 and store 0 with a random number, disabled but marked ONLINE.
     * Returns its name, "Report scale <number>", for the content checks.
     */
    private static String scale() {
        Scale s = new Scale();
        s.setFolderNo(0);
        s.setStoreNo(0);
        s.setScaleNo(ThreadLocalRandom.current().nextInt(100_000, 900_000));
        s.setScaleName("Report scale " + s.getScaleNo());
        s.setScaleIp("127.0.0.1");
        s.setIsEnabled(OnOffEnum.OFF.value());
        s.setDeleteFlag(OnOffEnum.OFF.value());
        s.setOnlineStatus(ScaleOnlineStatusEnum.ONLINE.value());
        bean(ScaleService.class).create(s);
        return s.getScaleName();
    }

    private static String scaleReportTask(String dest) {
        TaskScaleReportExport t = new TaskScaleReportExport();
        t.setId(UUID.randomUUID().toString());
        t.setDestDatafileUrlType("LOCAL_SERVER");
        t.setDestDatafilePath(dest);
        bean(TaskScaleReportExportService.class).create(t);
        return t.getId();
    }

    /** A report task of the scale's transactions with four columns. */
    private static String reportTask(int scaleNo, String dest) {
        String script = UUID.randomUUID().toString();
        String task = UUID.randomUUID().toString();
        // Each call inserts a new script and task under random ids. The script text is the
        // comma-separated column list that shapes the report.
        jdbc.update("INSERT INTO t_report_script (id, script_name, script) VALUES (?, ?, ?)", script,
                "sales", "TRADE_TIME,SCALE_NO,DETAILS_PLU_NAME,detailsTotalPrice");
        jdbc.update("INSERT INTO t_task_report (id, report_script_id, dest_datafile_url_type,"
                + " dest_datafile_path) VALUES (?, ?, 'LOCAL_SERVER', ?)", task, script, dest);
        // A single filter row ties the report to SCALE_NO equal to the given number, stored as
        // text.
        jdbc.update("INSERT INTO t_report_filter (id, task_report_id, field_name, filter_value)"
                + " VALUES (?, ?, 'SCALE_NO', ?)", UUID.randomUUID().toString(), task,
                String.valueOf(scaleNo));
        return task;
    }

    /**
     * Every log has the same total price, 3.75, which the report assertions expect in the last
     * column.
     */
    private static void log(int scaleNo, String name, long time) {
        TransactionLog l = new TransactionLog();
        l.setScaleNo(scaleNo);
        l.setTradeTime(new Date(time));
        l.setDetailsPluName(name);
        l.setDetailsTotalPrice(3.75);
        bean(TransactionLogService.class).create(l);
    }}
