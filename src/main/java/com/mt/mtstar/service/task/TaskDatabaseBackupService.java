/*
 * Spring service offering the inherited generic ServiceImpl operations for TaskDatabaseBackup
 * entities, keyed by String ids.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskDatabaseBackup;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("taskDatabaseBackupService")
public class TaskDatabaseBackupService extends ServiceImpl<TaskDatabaseBackup, String> {}
