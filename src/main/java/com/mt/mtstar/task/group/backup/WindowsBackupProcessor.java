/*
 * Windows processor: it builds a batch file that puts the JDBC password in the environment and
 * redirects pg_dump's output for the local database into the given path. It uses no launcher
 * prefix.
 */
package com.mt.mtstar.task.group.backup;

import com.mt.mtstar.common.util.ProcessUtils;

import java.io.File;

import org.springframework.stereotype.Component;

@Component
public class WindowsBackupProcessor extends AbstractBackupProcessor {

    private static final String NEW_LINE_CHARACTER = "\r\n";

    @Override
    public String getBatchFileName() {
        return "backup.bat";
    }

    @Override
    public String createCommandLines(String tmpFilePath) {
        // Points to pg_dump inside the bin folder under the configured db.path.
        String pgDumpPath = dbPath + File.separator + "bin" + File.separator + "pg_dump";
        StringBuilder commandLines = new StringBuilder();
        commandLines.append("@echo off" + NEW_LINE_CHARACTER);

        // Passing the password through PGPASSWORD lets --no-password run without a prompt; its
        // characters special to the batch file shell are escaped (caret, doubled percent sign).
        commandLines.append("set PGPASSWORD=" + ProcessUtils.escapeForBatch(jdbcPassword) + NEW_LINE_CHARACTER);

        // The tool path and the output path are quoted so that spaces survive. Port, user and
        // database name come from the JDBC settings, so port 5432 and name mydb give "-p 5432" and
        // a final argument of mydb.
        commandLines.append(String
            .format("\"%1$s\" -h localhost -p %2$s -U %3$s --no-password %4$s > \"%5$s\"", pgDumpPath, getDbPort(), jdbcUsername, getDbName(), tmpFilePath)
            + NEW_LINE_CHARACTER);
        return commandLines.toString();
    }

    @Override
    String getFileSeparator() {
        return File.separator;
    }

    /**
     * Returning an empty string makes runCommand pass the batch file path as the only argument.
     */
    @Override
    String run() {
        return "";
    }
}
