package com.mt.mtstar.task.backup;

import com.mt.mtstar.common.util.CompareUtils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/** A database update script named by the version it brings the database to ("3.2.sql"). */
public class SqlUpdateFile implements Comparable<SqlUpdateFile> {
    private final File file;

    public SqlUpdateFile(File file) {
        this.file = file;
    }

    public String getVersion() {
        // This is the file name without its extension: 3.2.sql gives 3.2.
        return FilenameUtils.getBaseName(file.getName());
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    @Override
    public int compareTo(SqlUpdateFile other) {
        // Sorting orders the scripts by CompareUtils.compareVersion of their versions, not by file
        // name text.
        return CompareUtils.compareVersion(getVersion(), other.getVersion());
    }
}
