package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskReport;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

/** The report tasks (t_task_report) of the transaction report. */
@Service("taskReportService")
public class TaskReportService extends ServiceImpl<TaskReport, String> {}
