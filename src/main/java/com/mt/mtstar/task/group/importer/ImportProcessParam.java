/*
 * Mutable holder for one importer sub-task run, carrying the import task settings, the execution
 * bean, the import log and its detail rows, the sub-task result and a result detail text between
 * steps. It checks and copies nothing, and every field stays null until set.
 */
package com.mt.mtstar.task.group.importer;

import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.ImportLog;
import com.mt.mtstar.domain.entity.ImportLogDetail;
import com.mt.mtstar.domain.entity.TaskImport;
import com.mt.mtstar.domain.jms.TaskExecBean;

import java.util.List;

/** What one run of the importer sub-task carries between its steps. */
public class ImportProcessParam {
    private TaskImport taskImport;
    private TaskExecBean taskExecBean;
    private ImportLog importLog;
    private SubTaskResultDto result;
    private List<ImportLogDetail> importLogDetails;
    /**
     * Kept as text, apart from the SubTaskResultDto held in result.
     */
    private String importResultDetail;

    public TaskImport getTaskImport() {
        return taskImport;
    }

    public void setTaskImport(TaskImport taskImport) {
        this.taskImport = taskImport;
    }

    public TaskExecBean getTaskExecBean() {
        return taskExecBean;
    }

    public void setTaskExecBean(TaskExecBean taskExecBean) {
        this.taskExecBean = taskExecBean;
    }

    public ImportLog getImportLog() {
        return importLog;
    }

    public void setImportLog(ImportLog importLog) {
        this.importLog = importLog;
    }

    public SubTaskResultDto getResult() {
        return result;
    }

    public void setResult(SubTaskResultDto result) {
        this.result = result;
    }

    public List<ImportLogDetail> getImportLogDetails() {
        // Returns the very list last set, or null, so changes made through it show in this holder.
        return importLogDetails;
    }

    public void setImportLogDetails(List<ImportLogDetail> importLogDetails) {
        // The list is stored as given, not copied, so later changes by the caller show through.
        this.importLogDetails = importLogDetails;
    }

    public String getImportResultDetail() {
        return importResultDetail;
    }

    public void setImportResultDetail(String importResultDetail) {
        this.importResultDetail = importResultDetail;
    }
}
