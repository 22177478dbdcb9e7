package com.mt.mtstar.task.group.backup;

import java.io.File;

import org.springframework.stereotype.Component;

/** Dump script for Linux: a shell script (LF line ends) run by sh, the password in its env. */
@Component
public class LinuxBackupProcessor extends AbstractBackupProcessor {

    @Override
    String getBatchFileName() {
        return "backup.sh";
    }

    @Override
    String createCommandLines(String tmpFilePath) {
        String pgDumpPath = dbPath + File.separator + "bin" + File.separator + "pg_dump";
        // The password reaches pg_dump through PGPASSWORD, and --no-password keeps pg_dump from
        // prompting for it.
        return "export PGPASSWORD=" + quote(jdbcPassword) + "\n"
                + String.format("%1$s -h localhost -p %2$s -U %3$s --no-password %4$s > %5$s",
                        quote(pgDumpPath), getDbPort(), quote(jdbcUsername), quote(getDbName()),
                        quote(tmpFilePath)) + "\n";
    }

    @Override
    String getFileSeparator() {
        return File.separator;
    }

    @Override
    String run() {
        return "sh ";
    }

    /** The text as one sh word in single quotes. */
    private static String quote(String text) {
        // Each single quote becomes '\'' , which closes the quoting, adds an escaped quote and
        // reopens it. For example, it's becomes 'it'\''s'.
        return "'" + text.replace("'", "'\\''") + "'";
    }
}
