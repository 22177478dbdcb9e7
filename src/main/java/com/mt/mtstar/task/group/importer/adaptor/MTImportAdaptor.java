package com.mt.mtstar.task.group.importer.adaptor;

import com.mt.mtstar.domain.entity.TaskImport;
import com.mt.mtstar.task.group.importer.api.MtImportApi;

/**
 * An import engine written in Java that reads a source database instead of a file; it runs in
 * the task server and produces the same data files and parse result as the native engines.
 */
public interface MTImportAdaptor extends MtImportApi {
    /**
     * The task import entity that this adaptor runs for.
     */
    void setTaskImport(TaskImport taskImport);

    /** Imports as the configuration file says; returns an ImportTaskReturnCode value. */
    int doImport(String configFilePath);
}
