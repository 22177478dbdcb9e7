/*
 * Spring service bean "taskTransactionExportService" for TaskTransactionExport entities with
 * String ids, adding nothing to ServiceImpl.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskTransactionExport;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("taskTransactionExportService")
public class TaskTransactionExportService extends ServiceImpl<TaskTransactionExport, String> {}
