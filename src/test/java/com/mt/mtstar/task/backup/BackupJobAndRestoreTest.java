/*
 * Drives the running task server through system config rows and "SystemConfigUpdated" messages,
 * then watches the DATABASE_BACKUP trigger and the log output. The backup test hooks a logback
 * appender onto the DatabaseManager and BackupJob loggers. When the "Begin run command" message
 * appears, the appender copies backup.bat into a queue. When a "Database backup" message appears,
 * it queues that message. The restore test fills backup_temp with prepared restore files, calls
 * tryRestore and passes the result into TaskServer.start. Config rows and the prepared restore
 * bean are put back in finally blocks, so later tests see the server as it was.
 */
package com.mt.mtstar.task.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.domain.jms.DatabaseOperateBean;
import com.mt.mtstar.task.TaskServer;
import com.mt.mtstar.task.TaskServerTestBase;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.quartz.Trigger;
import org.slf4j.LoggerFactory;

/** BackupJob as the daily DATABASE_BACKUP system task, and the restore run at start. */
class BackupJobAndRestoreTest extends TaskServerTestBase {
    /**
     * Shared folder under the working directory: the backup writes backup.bat here, and the
     * restore test puts its prepared files here.
     */
    private static final File TEMP = new File(System.getProperty("user.dir"), "backup_temp");

    @Test
    void backupJobFollowsTheBackupTimeWritesThePgDumpBatchAndFailsWhenItCannotStart()
            throws Exception {
        long now = System.currentTimeMillis();
        // A time two hours ahead: at 13:05 this gives "15:05", and near midnight it wraps to the
        // next day. Either way the next fire time falls within the coming 24 hours, which the
        // first assertion checks.
        String time = new SimpleDateFormat("HH:mm").format(new Date(now + 2 * 3600_000L));
        String oldAuto = config("_AUTO_DATABASE_BACKUP", "1");
        String oldTime = config("_AUTO_BACKUP_TIME", time);
        BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        AppenderBase<ILoggingEvent> grab = new AppenderBase<ILoggingEvent>() {
            @Override
            protected void append(ILoggingEvent e) {
                String m = e.getFormattedMessage();
                try {
                    // The script is read while the run is starting, because it is gone once the
                    // run ends (checked by the last assertion).
                    if (m.startsWith("Begin run command")) {
                        seen.add(new String(Files.readAllBytes(new File(TEMP, "backup.bat").toPath())));
                    } else if (m.startsWith("Database backup")) {
                        seen.add(m);
                    }
                } catch (IOException ex) {
                    // The error text goes into the queue, so the assertion shows it instead of
                    // timing out on an empty poll.
                    seen.add(ex.toString());
                }
            }
        };
        grab.start();
        Logger dm = (Logger) LoggerFactory.getLogger(DatabaseManager.class);
        Logger job = (Logger) LoggerFactory.getLogger(BackupJob.class);
        dm.addAppender(grab);
        job.addAppender(grab);
        try {
            // The message makes the server reread the config and reschedule; nextBackup polls
            // because the new trigger does not appear at once.
            send("SystemConfigUpdated", "{}");
            Date next = nextBackup(time);
            // Next fire time must be after now and no more than 24 hours away.
            assertTrue(next.getTime() > now && next.getTime() - now <= 24 * 3600_000L);
            // A time that is no time of day is refused: the backup runs at 02:00.
            config("_AUTO_BACKUP_TIME", "25:99");
            send("SystemConfigUpdated", "{}");
            nextBackup("02:00");

            // Started on demand, so the test does not wait for the scheduled time.
            runNow("DATABASE_BACKUP", "DATABASE_BACKUP");

            URI db = URI.create(prop("jdbc.url").substring("jdbc:".length()));
            // The script snapshot comes first, because the begin-command message is logged before
            // the result message.
            String script = seen.poll(30, TimeUnit.SECONDS);
            assertTrue(script.contains("set PGPASSWORD=" + prop("jdbc.password")), script);
            assertTrue(script.contains(String.format("\"%s/bin/pg_dump\" -h localhost -p %d -U %s"
                    + " --no-password %s > \"%s", prop("db.path"), db.getPort(), prop("jdbc.username"),
                    db.getPath().substring(1), TEMP.getAbsolutePath())), script);
            // Per the test name, the command cannot start here, so the job logs failure, and the
            // batch file is still deleted.
            assertEquals("Database backup failed.", seen.poll(30, TimeUnit.SECONDS));
            assertFalse(new File(TEMP, "backup.bat").exists());
        } finally {
            dm.detachAppender(grab);
            job.detachAppender(grab);
            // Passing a saved null removes the row, so a setting that was absent before stays
            // absent.
            config("_AUTO_DATABASE_BACKUP", oldAuto);
            config("_AUTO_BACKUP_TIME", oldTime);
            send("SystemConfigUpdated", "{}");
        }
    }

    @Test
    void tryRestoreRunsThePreparedRestoreOnceAndTheStartReportsIt() throws Exception {
        String[] files = {"restoreInfo.json", "restore.bat", "restore.bak"};
        TEMP.mkdirs();
        // Each of the three files is written, because tryRestore acts on the prepared set.
        Files.write(new File(TEMP, files[0]).toPath(), "{\"isReset\":false}".getBytes());
        Files.write(new File(TEMP, files[1]).toPath(), "@echo off\r\n".getBytes());
        Files.write(new File(TEMP, files[2]).toPath(), "-- 1.0\r\n".getBytes());

        // The call consumes the prepared files and reports the outcome as a RESTORE operation
        // bean.
        DatabaseOperateBean restored = DatabaseManager.tryRestore();

        assertEquals("RESTORE", restored.getOperateType());
        // The batch file is started the Windows way, which Linux cannot do.
        assertEquals(TaskResultEnum.FAILED.value(), restored.getResult());
        assertEquals(TaskResultDetailEnum.DATA_BASE_RESTORE_ERROR.value(), restored.getResultDetail());
        for (String f : files) {
            assertFalse(new File(TEMP, f).exists(), f);
        }
        // The files were removed by the first call, so a second call finds nothing to do and
        // returns null; the restore therefore runs only once.
        assertNull(DatabaseManager.tryRestore());

        // Listens before start so the "DatabaseOperatedResult" message cannot be missed.
        BlockingQueue<String> results = listen("DatabaseOperatedResult");
        TaskServer server = bean(TaskServer.class);
        server.setDatabaseOperateBean(restored);
        try {
            assertTrue(server.start());
        } finally {
            // Cleared so that later server starts in other tests do not report this restore again.
            server.setDatabaseOperateBean(null);
        }
        String result = results.poll(10, TimeUnit.SECONDS);
        assertTrue(result.contains("\"operateType\":\"RESTORE\""), result);
    }

    /** Waits for the next backup to be planned at this time of day ("HH:mm"); returns it. */
    private static Date nextBackup(String time) throws InterruptedException {
        // Uses the base class's await, which retries the supplier until it returns a non-null
        // value or the limit of 10 passes.
        return await(() -> {
            Trigger t = trigger("DATABASE_BACKUP");
            Date d = t == null ? null : t.getNextFireTime();
            // Only hour and minute are compared, so the date does not matter; a null result keeps
            // the wait going while the trigger is missing or still at its old time.
            return d != null && new SimpleDateFormat("HH:mm").format(d).equals(time) ? d : null;
        }, 10);
    }

    private static String prop(String key) {
        // Resolves a "${key}" placeholder against the Spring context's properties, so the
        // assertions use the same values as the server.
        return context.getBeanFactory().resolveEmbeddedValue("${" + key + "}");
    }

    /** Sets a system config row (removes it for null) and returns the value it had. */
    private static String config(String id, String value) {
        // The old value is read first; deleting and then inserting works whether or not the row
        // already exists.
        String old = jdbc.queryForList("SELECT config_value FROM t_system_config WHERE id = ?",
                String.class, id).stream().findFirst().orElse(null);
        jdbc.update("DELETE FROM t_system_config WHERE id = ?", id);
        if (value != null) {
            jdbc.update("INSERT INTO t_system_config (id, config_value) VALUES (?, ?)", id, value);
        }
        return old;
    }
}
