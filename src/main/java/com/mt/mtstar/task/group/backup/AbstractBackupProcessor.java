/*
 * Base class for backup processors that each target one operating system. Subclasses supply the
 * batch file name, the command text, the path separator and a launcher prefix. This class holds
 * the injected database settings and derives the database name and port from the JDBC URL.
 */
package com.mt.mtstar.task.group.backup;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.StringUtils;

public abstract class AbstractBackupProcessor {

    @Value("${db.path}")
    protected String dbPath;

    @Value("${db.version}")
    protected String dbVersion;

    @Value("${jdbc.url}")
    protected String jdbcUrl;

    @Value("${jdbc.username}")
    protected String jdbcUsername;

    @Value("${jdbc.password}")
    protected String jdbcPassword;

    private String dbName;

    private String dbPort;

    abstract String getBatchFileName();

    abstract String createCommandLines(String tmpFilePath);

    abstract String getFileSeparator();

    abstract String run();

    public String getDbName() {
        if (StringUtils.isEmpty(dbName)) {
            dbName = jdbcUrl.substring(jdbcUrl.lastIndexOf("/") + 1);
        }
        return dbName;
    }

    /**
     * Takes the text between the last colon and the last slash, cached after the first call; the
     * same URL gives "5432", which relies on the URL ending in host:port/name.
     */
    public String getDbPort() {
        if (StringUtils.isEmpty(dbPort)) {
            dbPort = jdbcUrl.substring(jdbcUrl.lastIndexOf(":") + 1, jdbcUrl.lastIndexOf("/"));
        }
        return dbPort;
    }
}
