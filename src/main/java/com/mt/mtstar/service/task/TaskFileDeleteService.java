/*
 * Spring service bean "taskFileDeleteService" for TaskFileDelete entities with String ids, adding
 * nothing to ServiceImpl.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskFileDelete;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("taskFileDeleteService")
public class TaskFileDeleteService extends ServiceImpl<TaskFileDelete, String> {}
