package com.mt.mtstar.service.task;

import org.springframework.stereotype.Service;

/** Injected by the report sub task, which calls nothing on it; no entity backs it in this code. */
@Service("taskReportService")
public class TaskReportService {}
