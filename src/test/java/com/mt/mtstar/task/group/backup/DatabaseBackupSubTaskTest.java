/*
 * Runs DATABASE_BACKUP subtasks through group tasks and checks the dump they write. The first test
 * backs up to a local folder and to an FTP server started by the base class. It then expects
 * exactly one file per destination, named "DbFile" plus fourteen digits, that starts with "--
 * <db.version>" and holds pg_dump output. The second test points the shared LinuxBackupProcessor
 * at a fake pg_dump that exits with an error. The third calls the Windows processor directly and
 * checks its script.
 */
package com.mt.mtstar.task.group.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mt.mtstar.common.constant.FtpTransModeEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskDatabaseBackup;
import com.mt.mtstar.service.task.TaskDatabaseBackupService;
import com.mt.mtstar.task.TaskServerTestBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.ftpserver.impl.DefaultFtpServer;
import org.junit.jupiter.api.Test;

/** The database backup subtask of a group task, to a local folder and to an FTP server. */
class DatabaseBackupSubTaskTest extends TaskServerTestBase {

    @Test
    void backupWritesTheVersionedDumpLocallyAndToFtp() throws Exception {
        Path local = Files.createTempDirectory("backup");
        Path ftpHome = Files.createTempDirectory("ftp");
        // The remote destination is "/dumps" under the FTP home, so that folder must exist before
        // the upload.
        Files.createDirectory(ftpHome.resolve("dumps"));
        DefaultFtpServer ftp = ftpServer(ftpHome, "test");
        // A working directory whose path holds a space.
        String userDir = System.getProperty("user.dir");
        // user.dir is changed for the whole JVM, so it is put back in finally along with stopping
        // the FTP server.
        System.setProperty("user.dir", Files.createTempDirectory("work dir").toString());
        try {
            int port = port(ftp);
            // Two subtasks in one group task: index 0 goes to the local folder and index 1 goes to
            // the FTP URL on the server's port.
            Task task = groupTask("[" + backup(0, "LOCAL_SERVER", local.toString()) + ","
                    + backup(1, "REMOTE", "ftp://127.0.0.1:" + port + "/dumps") + "]");

            runNow(task.getId());

            assertEquals(TaskResultEnum.SUCCESSFUL.value(), awaitFinished(task.getId(), 60).getResult());
            String version = context.getBeanFactory().resolveEmbeddedValue("${db.version}");
            for (Path dir : Arrays.asList(local, ftpHome.resolve("dumps"))) {
                // Exactly one matching file per destination shows that each subtask wrote one dump
                // and nothing else landed there.
                File[] dumps = dir.toFile().listFiles((d, n) -> n.matches("DbFile\\d{14}\\.bak"));
                assertEquals(1, dumps.length, dir.toString());
                List<String> lines = Files.readAllLines(dumps[0].toPath());
                // The version line comes first, ahead of the lines pg_dump writes.
                assertEquals("-- " + version, lines.get(0));
                assertTrue(lines.contains("-- PostgreSQL database dump"));
                assertTrue(lines.stream().anyMatch(l -> l.startsWith("CREATE TABLE public.t_task ")));
            }
        } finally {
            System.setProperty("user.dir", userDir);
            ftp.stop();
        }
    }

    @Test
    void backupFailsWhenTheDumpToolFails() throws Exception {
        Path db = Files.createTempDirectory("db");
        Path dump = Files.createDirectory(db.resolve("bin")).resolve("pg_dump");
        // The fake tool prints a partial dump and then exits with status 1, so the test shows that
        // a failing exit fails the subtask even though some output was written.
        Files.write(dump, "#!/bin/sh\necho '-- partial'\nexit 1\n".getBytes());
        dump.toFile().setExecutable(true);
        LinuxBackupProcessor processor = bean(LinuxBackupProcessor.class);
        String dbPath = processor.dbPath;
        // dbPath is the folder whose bin holds pg_dump. The processor is a shared bean, so its old
        // value is restored in finally.
        processor.dbPath = db.toString();
        try {
            Task task = groupTask("[" + backup(0, "LOCAL_SERVER", Files.createTempDirectory("backup").toString()) + "]");
            runNow(task.getId());
            assertEquals(TaskResultEnum.FAILED.value(), awaitFinished(task.getId(), 60).getResult());
        } finally {
            processor.dbPath = dbPath;
        }
    }

    @Test
    void windowsScriptSetsThePasswordAsItIs() {
        WindowsBackupProcessor processor = new WindowsBackupProcessor();
        processor.dbPath = "C:\\db";
        processor.jdbcUrl = "jdbc:postgresql://localhost:5432/mtstar";
        processor.jdbcUsername = "mtstar";
        processor.jdbcPassword = "a&b%c";
        // cmd escaping: "&" becomes "^&" and "%" becomes "%%", so "a&b%c" is written as "a^&b%%c",
        // followed by a CRLF line end.
        assertTrue(processor.createCommandLines("C:\\t.bak").contains("set PGPASSWORD=a^&b%%c\r\n"));
    }

    private static String backup(int index, String urlType, String path) {
        TaskDatabaseBackup b = new TaskDatabaseBackup();
        b.setId(UUID.randomUUID().toString());
        b.setDestDatafileUrlType(urlType);
        b.setDestDatafilePath(path);
        // Every row gets the same FTP login and passive mode; the server in the first test accepts
        // the user "test".
        b.setRemoteLoginName("test");
        b.setRemoteLoginPwd("secret");
        b.setRemoteTransMode(FtpTransModeEnum.PASSIVE.value());
        bean(TaskDatabaseBackupService.class).create(b);
        return "{\"subTaskIndex\":" + index + ",\"taskType\":\"DATABASE_BACKUP\",\"id\":\"" + b.getId()
                + "\"}";
    }

}
