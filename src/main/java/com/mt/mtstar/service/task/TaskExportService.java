/*
 * Spring service bean "taskExportService" for TaskExport entities with String ids, adding nothing
 * to ServiceImpl.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskExport;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("taskExportService")
public class TaskExportService extends ServiceImpl<TaskExport, String> {}
