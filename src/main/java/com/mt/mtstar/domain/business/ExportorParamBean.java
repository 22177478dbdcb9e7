/*
 * Mutable holder that keeps an export's id, scheduled flag and its two JMS status beans together,
 * so they travel as one object. It has no logic; until set, the references are null and scheduled
 * is false.
 */
package com.mt.mtstar.domain.business;

import com.mt.mtstar.domain.jms.ExportStatusBean;
import com.mt.mtstar.domain.jms.TaskExecBean;

/** Parameters of a report export: from a group subtask, or JSON from the web console. */
public class ExportorParamBean {
    private String id;
    /**
     * Primitive, so JSON without this key leaves it false.
     */
    private boolean scheduled;
    private TaskExecBean taskExecBean;
    private ExportStatusBean exportStatusBean;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public TaskExecBean getTaskExecBean() {
        return taskExecBean;
    }

    public void setTaskExecBean(TaskExecBean taskExecBean) {
        this.taskExecBean = taskExecBean;
    }

    public ExportStatusBean getExportStatusBean() {
        return exportStatusBean;
    }

    public void setExportStatusBean(ExportStatusBean exportStatusBean) {
        this.exportStatusBean = exportStatusBean;
    }
}
