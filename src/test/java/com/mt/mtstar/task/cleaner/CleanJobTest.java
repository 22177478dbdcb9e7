/*
 * Seeds files and database rows dated on both sides of the retention cutoffs, runs the CLEAN task
 * once, and checks that only the older item of each pair is gone. Log and backup files are 40 days
 * against 1 day old. Files in the xmldump folder are 7 hours against 1 hour old, so that folder's
 * cutoff lies somewhere between the two. Deleted tasks are marked with delete flag ON and a
 * backdated modification time. Only the old one is removed; the newer one keeps its flag.
 */
package com.mt.mtstar.task.cleaner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.domain.entity.GroupTaskLog;
import com.mt.mtstar.domain.entity.PluChangeLog;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.service.log.GroupTaskLogService;
import com.mt.mtstar.service.log.PluChangeLogService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.TaskServerTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The CLEAN system task: rows and files past their retention (30 days by default) go. */
class CleanJobTest extends TaskServerTestBase {
    private static final long DAY = 24 * 3600_000L;
    /**
     * Grandparent of the working directory; relative paths such as "taskserver/logs" and "backup"
     * are resolved from here.
     */
    private static final File ROOT = new File(System.getProperty("user.dir")).getParentFile()
            .getParentFile();

    @Test
    void cleanRunDeletesRowsAndFilesOlderThanTheirRetentionAndKeepsNewerOnes() throws Exception {
        long now = System.currentTimeMillis();
        File oldLog = file("taskserver/logs/old.log", now - 40 * DAY);
        File newLog = file("taskserver/logs/new.log", now - DAY);
        File oldBackup = file("backup/old.bak", now - 40 * DAY);
        File newBackup = file("backup/new.bak", now - DAY);
        // Hour-scale ages, unlike the day-scale ages above, because the dump folder has a much
        // shorter cutoff.
        File oldDump = file("taskserver/bin/xmldump/old.xml", now - 7 * 3600_000L);
        File newDump = file("taskserver/bin/xmldump/new.xml", now - 3600_000L);
        String oldGroupLog = groupTaskLog(now - 40 * DAY);
        String newGroupLog = groupTaskLog(now - DAY);
        String oldChange = pluChange(now - 40 * DAY);
        String newChange = pluChange(now - DAY);
        Task oldDeleted = groupTask("[]");
        Task newDeleted = groupTask("[]");
        deleted(oldDeleted, now - 40 * DAY);
        deleted(newDeleted, now - DAY);

        runNow("CLEAN", "CLEAN");

        // Waits on the old change log row as the sign that the run has worked through its rows;
        // the checks below do not wait on their own.
        await(() -> bean(PluChangeLogService.class).find(oldChange) == null, 30);
        assertFalse(oldLog.exists() || oldBackup.exists() || oldDump.exists());
        assertTrue(newLog.exists() && newBackup.exists() && newDump.exists());
        assertNull(bean(GroupTaskLogService.class).find(oldGroupLog));
        assertNotNull(bean(GroupTaskLogService.class).find(newGroupLog));
        assertNotNull(bean(PluChangeLogService.class).find(newChange));
        assertNull(bean(TaskService.class).find(oldDeleted.getId()));
        assertEquals(OnOffEnum.ON.value(),
                bean(TaskService.class).find(newDeleted.getId()).getDeleteFlag());
    }

    private static File file(String path, long modified) throws Exception {
        File f = new File(ROOT, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[] {1});
        // setLastModified returns false when the file system refuses, which would leave a file
        // whose age the test does not control.
        assertTrue(f.setLastModified(modified));
        return f;
    }

    private static String groupTaskLog(long begin) {
        GroupTaskLog log = new GroupTaskLog();
        log.setId(UUID.randomUUID().toString());
        log.setbDatetime(new Date(begin));
        // The end time is set one second after the begin time, so the row's dates are consistent.
        log.seteDatetime(new Date(begin + 1000));
        bean(GroupTaskLogService.class).create(log);
        return log.getId();
    }

    private static String pluChange(long created) {
        PluChangeLog change = new PluChangeLog();
        change.setId(UUID.randomUUID().toString());
        change.setcDatetime(new Date(created));
        bean(PluChangeLogService.class).create(change);
        return change.getId();
    }

    /**
     * Marks the task deleted with the given modification time, which is the age that CLEAN's
     * retention is checked against here.
     */
    private static void deleted(Task task, long modified) {
        task.setDeleteFlag(OnOffEnum.ON.value());
        task.setmDatetime(new Date(modified));
        bean(TaskService.class).update(task);
    }
}
