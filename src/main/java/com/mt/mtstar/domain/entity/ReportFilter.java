package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Filter of a transaction report task: the TransactionLog property equals the value, or one of
 * the values when several are separated by commas.
 */
@Entity
@Table(name = "t_report_filter")
public class ReportFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * A plain id rather than a mapped relation, so deleting the task leaves its filters in place.
     */
    private String taskReportId;
    private String fieldName;
    /**
     * Comma-separated alternatives: for example "2,5" matches a property equal to 2 or to 5.
     */
    private String filterValue;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTaskReportId() { return taskReportId; }
    public void setTaskReportId(String taskReportId) { this.taskReportId = taskReportId; }
    public String getFieldName() { return fieldName; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }
    public String getFilterValue() { return filterValue; }
    public void setFilterValue(String filterValue) { this.filterValue = filterValue; }
}
