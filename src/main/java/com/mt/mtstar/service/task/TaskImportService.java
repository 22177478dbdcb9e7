/*
 * Spring service bean "taskImportService" for TaskImport entities with String ids, adding nothing
 * to ServiceImpl.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskImport;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("taskImportService")
public class TaskImportService extends ServiceImpl<TaskImport, String> {}
