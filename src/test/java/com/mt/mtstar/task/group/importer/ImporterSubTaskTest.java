package com.mt.mtstar.task.group.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mt.mtstar.common.constant.FtpTransModeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskExecModeEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TaskTriggerTypeEnum;
import com.mt.mtstar.domain.entity.ImportAdaptor;
import com.mt.mtstar.domain.entity.ImportTransType;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.entity.TaskImport;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.jms.TaskHeader;
import com.mt.mtstar.service.task.TaskExecService;
import com.mt.mtstar.service.task.TaskImportService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.TaskServerTestBase;
import com.mt.mtstar.task.filewatcher.FileWatcherMap;
import com.mt.mtstar.task.group.importer.writemanager.ImportWriteManagerFactory;
import com.mt.mtstar.task.group.importer.writemanager.ImportWriteManagerImpl;
import com.mt.mtstar.task.scheduler.TaskScheduler;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Import tasks run through the program with the engine stand-ins: files (CSV, fixed-length,
 * Excel; local, on FTP, watched), a scale's USB folder, source databases (PostgreSQL through the
 * common adaptor, MariaDB through the YongHui adaptor), cancel and engine errors.
 */
class ImporterSubTaskTest extends TaskServerTestBase {
    private static final String PLU = "[{\"importType\":\"PLU\",\"importScaleKeyType\":\"Item\",\"folderNo\":0}]";
    /**
     * Fixed-length layout: PLU in characters 1-5, DepartmentID in 6-11, Name in 12-19. CSV and
     * Excel imports use the column indexes 1, 2 and 3 instead.
     */
    private static final String FIELDS = "<mtFieldItem><fieldName>PLU</fieldName><columnIndex>1</columnIndex>"
            + "<startPosition>1</startPosition><fieldLength>5</fieldLength></mtFieldItem>"
            + "<mtFieldItem><fieldName>DepartmentID</fieldName><columnIndex>2</columnIndex>"
            + "<startPosition>6</startPosition><fieldLength>6</fieldLength></mtFieldItem>"
            + "<mtFieldItem><fieldName>Name</fieldName><columnIndex>3</columnIndex>"
            + "<startPosition>12</startPosition><fieldLength>8</fieldLength></mtFieldItem>";
    private static final Random RANDOM = new Random();
    private static File dir;

    @BeforeAll
    static void setUp() throws Exception {
        // One temporary folder serves the whole class, and each test uses its own file names or
        // subfolders in it.
        dir = Files.createTempDirectory("import-test").toFile();
    }

    private static File write(String name, String text) throws Exception {
        File file = new File(dir, name);
        // Creates subfolders such as ftp/in or usb on demand.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A template of the PLU fields with this file setting, and its (empty) field script. */
    private static String template(String fileSetting) throws Exception {
        String name = "tpl" + UUID.randomUUID();
        // The field script sits beside the template and is named <name>_.py.
        write(name + "_.py", "");
        return write(name + ".xml", "<Configuration><mtTemplateConfiguration><mtFileSetting>" + fileSetting
                + "</mtFileSetting><mtFieldList>" + FIELDS + "</mtFieldList></mtTemplateConfiguration></Configuration>")
                .getAbsolutePath();
    }

    private static TaskImport taskImport(String source, String template, String content) {
        TaskImport ti = new TaskImport();
        ti.setId(UUID.randomUUID().toString());
        ti.setSourceDatafileUrlType("LOCAL_SERVER");
        ti.setSourceDatafilePath(source);
        ti.setTemplateFilePath(template);
        ti.setContentInfo(content);
        // Every option starts off, and each test turns on only the one it covers.
        Short off = OnOffEnum.OFF.value();
        ti.setIsFromArchone(off);
        ti.setIsAdaptor(off);
        ti.setIsClear(off);
        ti.setIsImportDiff(off);
        ti.setIsTriggerByFileChange(off);
        ti.setIsDelSourceDatafile(off);
        return ti;
    }

    /** Saves a group task of this import (scheduled or manual, run by user "test"). */
    private static Task save(TaskImport ti, boolean scheduled, Integer triggerType) {
        Task task = groupTask("[{\"subTaskIndex\":0,\"taskType\":\"IMPORT\",\"id\":\"" + ti.getId() + "\"}]");
        task.setExecMode(TaskExecModeEnum.REPEATED.value());
        task.setTriggerType(triggerType);
        // The creator appears as the log's operator: "test" for a manual run and "Scheduled(test)"
        // for a scheduled one.
        task.setCreator("test");
        task.setIsScheduled(scheduled ? OnOffEnum.ON.value() : OnOffEnum.OFF.value());
        bean(TaskService.class).update(task);
        // The import is linked to the task after the task's update and is created last.
        ti.setTask(task);
        bean(TaskImportService.class).create(ti);
        return task;
    }

    private static TaskExec run(TaskImport ti, boolean scheduled) throws Exception {
        Task task = save(ti, scheduled, TaskTriggerTypeEnum.ONCE.value());
        runNow(task.getId());
        return awaitFinished(task.getId(), 90);
    }

    private static Map<String, Object> log(TaskExec exec) {
        // Exactly one log row per exec is expected, because queryForMap throws on no row or on
        // several.
        return jdbc.queryForMap("SELECT * FROM t_import_log WHERE task_exec_id = ?", exec.getId());
    }

    private static void assertImported(TaskExec exec, int total, int failed, int dept, String names) {
        assertEquals(TaskResultEnum.SUCCESSFUL.value(), exec.getResult());
        Map<String, Object> log = log(exec);
        assertEquals(TaskResultEnum.SUCCESSFUL.value(), log.get("result"));
        assertEquals(total, log.get("total_count"));
        // Written rows must equal parsed rows. Names are joined in PLU order, e.g. "Apple,Pear".
        assertEquals(total - failed, log.get("parse_success_count"));
        assertEquals(failed, log.get("parse_fail_count"));
        assertEquals(total - failed, log.get("write_success_count"));
        assertEquals("PLU", log.get("content_type"));
        assertEquals(names, String.join(",", jdbc.queryForList("SELECT name_texta FROM t_plu"
                + " WHERE folder_no = 0 AND dept_no = ? ORDER BY plu_no", String.class, dept)));
    }

    private static int dept() {
        // Each case imports into its own random department from 1000 to 1000999, so assertImported
        // reads only its own rows from the shared t_plu.
        return 1000 + RANDOM.nextInt(1000000);
    }

    @Test
    void csvWithARejectedRowFixedLengthAndExcelFilesImportIntoFolderZero() throws Exception {
        // CSV, run by hand: the rejected row is counted in the log and detailed in the status.
        int dept = dept();
        // The lines are a header, two good rows, a row whose PLU x1 fails to parse, and a blank
        // line. The blank line is not counted, so total is 3 and failed is 1.
        File csv = write("plu.csv", "PLU;Dept;Name\n101;" + dept + ";Apple\nx1;" + dept + ";Bad\n\n102;"
                + dept + ";Pear\n");
        BlockingQueue<String> status = listen("ImportUpdated");
        TaskImport ti = taskImport(csv.getAbsolutePath(), template("<dataSourceFormat>CSV</dataSourceFormat>"
                + "<csvDataStart>2</csvDataStart><useSeperator>true</useSeperator><seperator>;</seperator>"
                + "<textFormat>UTF-8</textFormat>"), PLU);
        TaskExec exec = run(ti, false);
        assertImported(exec, 3, 1, dept, "Apple,Pear");
        assertEquals("test", log(exec).get("operator"));
        String detail;
        // Polls until a status carries a non-empty parseStatusList. If no message arrives within
        // 10 s, detail is null and the assert below fails.
        do {
            detail = status.poll(10, TimeUnit.SECONDS);
        } while (detail != null && !detail.contains("parseStatusList\":[{"));
        assertTrue(detail != null && detail.contains("\"rowNumber\":3") && detail.contains("\"fieldName\":\"PLU\"")
                && detail.contains("\"lineData\":\"x1;" + dept + ";Bad\""), detail);

        // Fixed-length with a title line, scheduled.
        dept = dept();
        // Each line is 5 + 6 + 8 characters, e.g. "  201", then dept right-aligned in 6, then
        // "Plum    ". The title line is skipped and the last line stops short after "Fig".
        File fixed = write("plu.txt", "PLU  DEPT  NAME\n  201" + String.format("%6d", dept) + "Plum    \n  202"
                + String.format("%6d", dept) + "Fig\n");
        exec = run(taskImport(fixed.getAbsolutePath(), template("<dataSourceFormat>FixLengthText</dataSourceFormat>"
                + "<titleLine>1</titleLine><textFormat>Auto</textFormat>"), PLU), true);
        assertImported(exec, 2, 0, dept, "Plum,Fig");
        assertEquals("Scheduled(test)", log(exec).get("operator"));

        // Excel, second sheet from row 2.
        dept = dept();
        File xlsx = new File(dir, "plu.xlsx");
        try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
            // The first sheet is a decoy. sheetIndex 2 counts from 1, so the plu sheet is read.
            // excelDataStart 2 skips its header row.
            wb.createSheet("other");
            Sheet sheet = wb.createSheet("plu");
            sheet.createRow(0).createCell(0).setCellValue("PLU");
            for (int r = 1; r <= 2; r++) {
                Row row = sheet.createRow(r);
                row.createCell(0).setCellValue(300 + r);
                row.createCell(1).setCellValue(dept);
                row.createCell(2).setCellValue(r == 1 ? "Kiwi" : "Lime");
            }
            wb.write(out);
        }
        exec = run(taskImport(xlsx.getAbsolutePath(), template("<dataSourceFormat>Excel</dataSourceFormat>"
                + "<sheetIndex>2</sheetIndex><excelDataStart>2</excelDataStart>"), PLU), true);
        assertImported(exec, 2, 0, dept, "Kiwi,Lime");
    }

    @Test
    void ftpSourceIsDownloadedBackedUpAndDeleted() throws Exception {
        File home = new File(dir, "ftp");
        home.mkdirs();
        DefaultFtpServer server = ftpServer(home.toPath(), "ftp");
        int port = port(server);
        try {
            int dept = dept();
            // There is no header, and csvDataStart 1 reads from the first line.
            File source = write("ftp/in/plu-a.csv", "401," + dept + ",Date\n");
            String url = "ftp://127.0.0.1:" + port;
            // The pattern picks up plu-a.csv in the in/ folder of the FTP home.
            TaskImport ti = taskImport(url + "/in/plu*.csv", template("<dataSourceFormat>CSV</dataSourceFormat>"
                    + "<csvDataStart>1</csvDataStart><textFormat>UTF-8</textFormat>"), PLU);
            ti.setSourceDatafileUrlType("REMOTE");
            ti.setRemoteLoginName("ftp");
            ti.setRemoteLoginPwd("secret");
            ti.setRemoteTransMode(FtpTransModeEnum.PASSIVE.value());
            ti.setIsDelSourceDatafile(OnOffEnum.ON.value());
            // ${file_name} is the source name without its extension, so plu-a.csv is kept as
            // backup/plu-a.bak.csv.
            ti.setSourceDatafileSavePath(url + "/backup/${file_name}.bak.csv");
            ti.setSaveDatafileUrlType("REMOTE");
            ti.setSaveRemoteLoginName("ftp");
            ti.setSaveRemoteLoginPwd("secret");
            ti.setSaveRemoteTransMode(FtpTransModeEnum.PASSIVE.value());
            TaskExec exec = run(ti, true);
            assertImported(exec, 1, 0, dept, "Date");
            // The FTP home is a local folder, so File.exists shows whether the source was deleted
            // on the server.
            assertFalse(source.exists());
            assertEquals(Arrays.asList("401," + dept + ",Date"),
                    Files.readAllLines(new File(home, "backup/plu-a.bak.csv").toPath()));
        } finally {
            server.stop();
        }
    }

    @Test
    void fileChangeTaskImportsANewFileOnceAndStopsWatching() throws Exception {
        File watched = new File(dir, "watched");
        watched.mkdirs();
        TaskImport ti = taskImport(watched.getAbsolutePath() + "/*.csv", template(
                "<dataSourceFormat>CSV</dataSourceFormat><csvDataStart>1</csvDataStart><textFormat>UTF-8</textFormat>"), PLU);
        ti.setIsTriggerByFileChange(OnOffEnum.ON.value());
        Task task = save(ti, true, TaskTriggerTypeEnum.FILE_CHANGE.value());
        // This local String named bean does not hide the bean(...) method, so the calls below
        // still reach the base class.
        String bean = "{\"id\":\"" + task.getId() + "\",\"taskType\":\"GROUP_TASK\",\"triggerType\":2}";
        // ADD starts a watcher for the task, and the next line waits until the map holds it.
        send("TaskOperated", "{\"operation\":\"ADD\",\"taskList\":[" + bean + "]}");
        await(() -> FileWatcherMap.getInstance().getFileWatcher(task.getId()), 10);
        // The file is written only after the watcher is running.
        Thread.sleep(1000);
        int dept = dept();
        File source = write("watched/new.csv", "501," + dept + ",Mango\n");
        // The watcher polls the folder every 60 s.
        assertImported(awaitFinished(task.getId(), 100), 1, 0, dept, "Mango");
        // The version stored is the file's own time, not the time it was copied.
        assertEquals(source.lastModified(), bean(TaskImportService.class).find(ti.getId())
                .getSourceDatafileVersion().getTime());

        // The watcher's trigger for an unchanged file makes no exec.
        TaskHeader th = new TaskHeader();
        th.setAction(3);
        th.setId(task.getId());
        th.setTaskType("GROUP_TASK");
        bean(TaskScheduler.class).schedule(th);
        // Three seconds give an unwanted exec time to appear before counting.
        Thread.sleep(3000);
        assertEquals(1, bean(TaskExecService.class).count(new CommonFilter().addExact("task.id", task.getId())));

        // STOP removes the watcher, and the wait keeps it from outliving the test.
        send("TaskOperated", "{\"operation\":\"STOP\",\"taskList\":[" + bean + "]}");
        await(() -> FileWatcherMap.getInstance().getFileWatcher(task.getId()) == null, 10);
    }

    @Test
    void usbFolderImportReadsTheScaleItemFile() throws Exception {
        int dept = dept();
        write("usb/ITEMDATA.XML", "<Data><item><plu>601</plu><departmentID>" + dept + "</departmentID><name>Cherry</name>"
                + "</item><item><plu>602</plu><departmentID>" + dept + "</departmentID><name>Grape</name></item></Data>");
        // The source is the usb folder itself with a trailing separator and no template, so the
        // scale's ITEMDATA.XML is read.
        TaskImport ti = taskImport(new File(dir, "usb").getAbsolutePath() + File.separator, null, PLU);
        ti.setIsFromArchone(OnOffEnum.ON.value());
        TaskExec exec = run(ti, true);
        assertImported(exec, 2, 0, dept, "Cherry,Grape");
        assertEquals("USB", log(exec).get("import_source"));
    }

    @Test
    void usbFolderImportWritesThePresetKeyboardUnderItsNameAndReplacesIt() throws Exception {
        String name = "KB" + dept();
        write("psk/KBDCONF.XML", "<Data><presetKey><keyboardTypeID>0002</keyboardTypeID><keyboardTypeName>bPro"
                + "</keyboardTypeName><page><pageType>1</pageType><key><keyType>1</keyType><keyDest>5001</keyDest></key>"
                + "<key><keyType>1</keyType><keyDest>5002</keyDest></key></page><page><pageType>2</pageType><key>"
                + "<keyType>2</keyType><keyDest>7</keyDest></key></page></presetKey></Data>");
        // Imported twice under the same name, and each run writes one keyboard.
        for (int run = 0; run < 2; run++) {
            TaskImport ti = taskImport(new File(dir, "psk").getAbsolutePath() + File.separator, null,
                    "[{\"importType\":\"PRESETKEY\",\"importScaleKeyType\":\"PresetKey\",\"folderNo\":0,"
                    + "\"pskKeyboardName\":\"" + name + "\",\"targetScaleType\":\"bPro\"}]");
            ti.setIsFromArchone(OnOffEnum.ON.value());
            TaskExec exec = run(ti, true);
            assertEquals(TaskResultEnum.SUCCESSFUL.value(), exec.getResult());
            assertEquals(1, log(exec).get("write_success_count"));
        }
        assertEquals("0002", jdbc.queryForObject("SELECT keyboard_type_id FROM t_psk_keyboard WHERE id = ?",
                String.class, name));
        // Three keys after two runs means the second run replaced the keyboard's pages instead of
        // adding to them. The keys sort as text page:key.
        assertEquals(Arrays.asList("1:5001", "1:5002", "2:7"), jdbc.queryForList("SELECT p.page_type || ':' || k.key_dest"
                + " FROM t_psk_page p JOIN t_psk_key k ON k.psk_page_id = p.id WHERE p.psk_keyboard_id = ? ORDER BY 1",
                String.class, name));
    }

    @Test
    void usbFolderImportOfAnotherScaleTypesConfigFailsButWritesThePresetKeyboard() throws Exception {
        String name = "KB" + dept();
        // The config names device type bPlus while the content asks for scaleType bPro.
        write("cfg/CONFIG.XML", "<Data><configValue><name>Platform.DeviceType</name><value>bPlus</value>"
                + "</configValue></Data>");
        write("cfg/KBDCONF.XML", "<Data><presetKey><keyboardTypeID>0002</keyboardTypeID><page><pageType>1</pageType>"
                + "<key><keyType>1</keyType><keyDest>5001</keyDest></key></page></presetKey></Data>");
        TaskImport ti = taskImport(new File(dir, "cfg").getAbsolutePath() + File.separator, null,
                "[{\"importType\":\"DEVICE_CONFIG\",\"importScaleKeyType\":\"ConfigValue\",\"folderNo\":0,"
                + "\"scaleType\":\"bPro\"},{\"importType\":\"PRESETKEY\",\"importScaleKeyType\":\"PresetKey\","
                + "\"folderNo\":0,\"pskKeyboardName\":\"" + name + "\",\"targetScaleType\":\"bPro\"}]");
        ti.setIsFromArchone(OnOffEnum.ON.value());
        TaskExec exec = run(ti, true);
        assertEquals(TaskResultEnum.FAILED.value(), exec.getResult());
        assertEquals(TaskResultDetailEnum.IMPORT_SCALE_TYPE_NOT_MATCH_ERROR.value(), exec.getResultDetail());
        // The preset keyboard is written even though the exec fails.
        assertEquals(1, jdbc.queryForObject("SELECT count(*) FROM t_psk_keyboard WHERE id = ?", Integer.class, name));
    }

    private static TaskImport adaptorImport(String module, String sql, String type, String content) throws Exception {
        // ON CONFLICT DO NOTHING lets several tests register the same module. The entity built
        // below carries the same id.
        jdbc.update("INSERT INTO t_import_adaptor (id, adaptor_module, adaptor_path_name, is_java) VALUES (?, ?, ?, 1)"
                + " ON CONFLICT DO NOTHING", module, module, module + ".xml");
        // The adaptor's SQL goes into a file that serves as the import's source path.
        TaskImport ti = taskImport(write("adaptor" + UUID.randomUUID() + ".sql", sql).getAbsolutePath(), null, content);
        ImportAdaptor adaptor = new ImportAdaptor();
        adaptor.setId(module);
        adaptor.setAdaptorModule(module);
        adaptor.setAdaptorPathName(module + ".xml");
        adaptor.setIsJava(OnOffEnum.ON.value());
        ImportTransType transType = new ImportTransType();
        transType.setId(type);
        ti.setIsAdaptor(OnOffEnum.ON.value());
        ti.setImportAdaptor(adaptor);
        ti.setImportTransType(transType);
        return ti;
    }

    /** An import through the common adaptor from a table of the task server's own database. */
    private static TaskImport postgresqlImport(String sql, String type, String content) throws Exception {
        TaskImport ti = adaptorImport("MTCommonDatabaseImportAdaptor", sql, type, content);
        // Takes URL, user and password from the task server's own pool, so the adaptor queries the
        // same PostgreSQL database.
        HikariDataSource source = (HikariDataSource) bean(DataSource.class);
        ti.setAdaptorDatabaseDriver("POSTGRESQL");
        ti.setAdaptorDatabaseUrl(source.getJdbcUrl());
        ti.setAdaptorDatabaseUser(source.getUsername());
        ti.setAdaptorDatabasePassword(source.getPassword());
        return ti;
    }

    @Test
    void etAndPluImportsThroughTheCommonAdaptorFromAPostgresqlTableSkipRejectedRows() throws Exception {
        int et = dept();
        // A fresh table per run. The hyphens are removed so the name stays a plain identifier.
        String table = "src_et_" + UUID.randomUUID().toString().replace("-", "");
        jdbc.execute("CREATE TABLE " + table + " (et_no int, dept int, text_a varchar(40), text_b varchar(40))");
        // Two valid rows plus one with number 0, which is rejected, so total is 3 and failed is 1.
        jdbc.update("INSERT INTO " + table + " VALUES (?, 1, 'Fresh', 'daily'), (?, 1, 'Ripe', NULL), (0, 1, 'none', NULL)",
                et, et + 1);
        TaskExec exec = run(postgresqlImport("SELECT et_no AS EtNo, dept AS DeptNo, text_a AS TextA,"
                + " text_b AS TextB FROM " + table, "ET", "[{\"importType\":\"ET\",\"importScaleKeyType\":\"ExtraText\",\"folderNo\":0}]"), true);
        assertEquals(TaskResultEnum.SUCCESSFUL.value(), exec.getResult());
        assertEquals(3, log(exec).get("total_count"));
        assertEquals(1, log(exec).get("parse_fail_count"));
        assertEquals(Arrays.asList(et, et + 1), jdbc.queryForList(
                "SELECT et_no FROM t_et WHERE folder_no = 0 AND et_no IN (?, ?) ORDER BY et_no", Integer.class, et, et + 1));

        // The same rows as PLUs with their texts: the row of PLU 0 is skipped, the others written.
        exec = run(postgresqlImport("SELECT et_no AS PluNo, dept AS DeptNo, text_a AS Name, text_a AS TextA FROM "
                + table, "PLU", PLU), true);
        assertEquals(TaskResultEnum.SUCCESSFUL.value(), exec.getResult());
        assertEquals(1, log(exec).get("parse_fail_count"));
        assertEquals(Arrays.asList("Fresh", "Ripe"), jdbc.queryForList("SELECT name_texta FROM t_plu WHERE folder_no = 0"
                + " AND dept_no = 1 AND plu_no IN (?, ?) ORDER BY plu_no", String.class, et, et + 1));
        jdbc.execute("DROP TABLE " + table);
    }

    @Test
    void traceabilityImportThroughTheYongHuiAdaptorFromMariadbMarksTheSourceRows() throws Exception {
        String url = "jdbc:mysql://127.0.0.1:3306/mtstar_src";
        JdbcTemplate maria = new JdbcTemplate(new DriverManagerDataSource(url, "mtstar", "mtstar"));
        // IF NOT EXISTS is needed because the table outlives the test, and each run's rows get
        // fresh ids.
        maria.execute("CREATE TABLE IF NOT EXISTS jk_qrcodedata (id varchar(40) PRIMARY KEY, state int, updateTime datetime,"
                + " storeCode varchar(20), traceInfoId varchar(40), plu int, traceNo varchar(40), creationDate varchar(20),"
                + " traceText varchar(100), description varchar(100)) DEFAULT CHARSET=utf8");
        int storeNo = dept();
        String store = "YH" + storeNo;
        String id = UUID.randomUUID().toString();
        // The store row maps store code "YH" + storeNo to storeNo, so only source rows with that
        // code are imported.
        jdbc.update("INSERT INTO t_store (id, folder_no, store_no, store_code) VALUES (?, 0, ?, ?)", id, storeNo, store);
        String[] ids = {id + "-1", id + "-2", id + "-3"};
        String insert = "INSERT INTO jk_qrcodedata VALUES (?, 0, NULL, ?, 'T1', ?, ?, '2024-05-01 10:00:00', 'text', 'Beef')";
        maria.update(insert, ids[0], store, 701, "TR" + ids[0]);
        maria.update(insert, ids[1], store, 702, "TR" + ids[1]);
        maria.update(insert, ids[2], "OTHER" + storeNo, 703, "TR" + ids[2]);
        TaskImport ti = adaptorImport("MTYongHuiImportAdaptor", "SELECT id AS Id, traceInfoId AS TraceInfoID, plu AS PLU,"
                + " traceNo AS PrivateTraceInfoTraceNo, creationDate AS PrivateTraceInfoCreationDate, traceText AS"
                + " PrivateTraceInfoTraceText, description AS PrivateTraceInfoDescription, storeCode AS StoreCode"
                + " FROM jk_qrcodedata where state = 0", "TRACEABILITY",
                "[{\"importType\":\"TRACEABILITY\",\"importScaleKeyType\":\"PrivateTraceInfo\",\"folderNo\":0}]");
        ti.setAdaptorDatabaseDriver("MYSQL");
        ti.setAdaptorDatabaseUrl(url);
        ti.setAdaptorDatabaseUser("mtstar");
        ti.setAdaptorDatabasePassword("mtstar");
        TaskExec exec = run(ti, true);
        assertEquals(TaskResultEnum.SUCCESSFUL.value(), exec.getResult());
        // A trace's PLU is its trace_no, the trace number its lot_no.
        assertEquals(Arrays.asList("701/TR" + ids[0], "702/TR" + ids[1]), jdbc.queryForList("SELECT trace_no || '/' || lot_no"
                + " FROM t_private_trace WHERE folder_no = 0 AND store_no = ? ORDER BY trace_no", String.class, storeNo));
        // Imported rows get state 1. The ids end in -1, -2, -3, so ORDER BY id keeps that order,
        // and the other store's row stays 0.
        assertEquals(Arrays.asList(1, 1, 0), maria.queryForList("SELECT state FROM jk_qrcodedata WHERE id IN (?, ?, ?)"
                + " ORDER BY id", Integer.class, (Object[]) ids));
    }

    @Test
    void cancelMessageAndEngineErrorsEndTheImportFailed() throws Exception {
        // A cancel for the running import, even the first since the start: the write stops.
        Field current = ImportWriteManagerFactory.class.getDeclaredField("current");
        // Clearing the factory's current field restores its state from before any import has run,
        // and the cancel must still take effect.
        current.setAccessible(true);
        current.set(bean(ImportWriteManagerFactory.class), null);
        File csv = write("cancel.csv", "801," + dept() + ",Lemon\n");
        String template = template("<dataSourceFormat>CSV</dataSourceFormat><csvDataStart>1</csvDataStart>");
        TaskImport ti = taskImport(csv.getAbsolutePath(), template, PLU);
        // The cancel names the import's id before the run starts, and the wait makes sure the
        // write manager holds it.
        send("ImportCancelled", ti.getId());
        await(() -> bean(ImportWriteManagerImpl.class).isCancelled(), 10);
        TaskExec exec = run(ti, true);
        assertEquals(TaskResultEnum.FAILED.value(), exec.getResult());
        assertEquals(TaskResultDetailEnum.IMPORT_CANCEL_WRITE_DATABASE.value(), exec.getResultDetail());
        assertEquals(TaskResultDetailEnum.IMPORT_CANCEL_WRITE_DATABASE.value(), log(exec).get("result_detail"));
        // The flag is cleared after the cancelled import, so later imports are not stopped.
        assertFalse(bean(ImportWriteManagerImpl.class).isCancelled());

        // The engine cannot open the workbook: OPEN_FILE_FAILED.
        File xlsx = write("broken.xlsx", "not a workbook");
        // The file is plain text with an .xlsx name.
        exec = run(taskImport(xlsx.getAbsolutePath(), template("<dataSourceFormat>Excel</dataSourceFormat>"
                + "<sheetIndex>1</sheetIndex><excelDataStart>1</excelDataStart>"), PLU), true);
        assertEquals(TaskResultEnum.FAILED.value(), exec.getResult());
        assertEquals(TaskResultDetailEnum.IMPORT_EXPORT_GET_DATA_FILE_ERROR.value(), exec.getResultDetail());
        // The log row exists, but no row count was recorded.
        assertNull(log(exec).get("total_count"));
    }
}
