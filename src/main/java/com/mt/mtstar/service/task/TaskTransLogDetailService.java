/*
 * Spring service bean "taskTransLogDetailService" for TaskTransLogDetail entities with String ids,
 * adding nothing to ServiceImpl.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("taskTransLogDetailService")
public class TaskTransLogDetailService extends ServiceImpl<TaskTransLogDetail, String> {}
