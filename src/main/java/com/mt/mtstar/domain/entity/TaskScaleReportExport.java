/*
 * Maps t_task_scale_report_export and adds no persistent fields beyond TaskDestination's.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_task_scale_report_export")
public class TaskScaleReportExport extends TaskDestination {
    private static final long serialVersionUID = 1L;
}
