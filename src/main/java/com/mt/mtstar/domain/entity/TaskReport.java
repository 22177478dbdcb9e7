package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Transaction report sub-task: the script, the period (the last reportDays days, all rows when
 * null or 0; its ReportFilter rows narrow it further) and the destination of the report file
 * (.xls/.xlsx: a workbook, else CSV).
 */
@Entity
@Table(name = "t_task_report")
public class TaskReport extends TaskDestination {
    private static final long serialVersionUID = 1L;

    /**
     * Eager, so the script is loaded with each report row.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private ReportScript reportScript;
    /**
     * Integer so that a NULL column can load; a primitive int could not represent the null "all
     * rows" case.
     */
    private Integer reportDays;

    public ReportScript getReportScript() { return reportScript; }
    public void setReportScript(ReportScript reportScript) { this.reportScript = reportScript; }
    public Integer getReportDays() { return reportDays; }
    public void setReportDays(Integer reportDays) { this.reportDays = reportDays; }
}
