/*
 * Spring service bean "taskScaleReportExportService" for TaskScaleReportExport entities with
 * String ids, adding nothing to ServiceImpl.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskScaleReportExport;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("taskScaleReportExportService")
public class TaskScaleReportExportService extends ServiceImpl<TaskScaleReportExport, String> {}
