/*
 * Spring service bean "taskTraceCleanupService" for TaskTraceCleanup entities with String ids,
 * adding nothing to ServiceImpl.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskTraceCleanup;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("taskTraceCleanupService")
public class TaskTraceCleanupService extends ServiceImpl<TaskTraceCleanup, String> {}
