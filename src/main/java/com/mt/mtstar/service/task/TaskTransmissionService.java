/*
 * Spring service bean "taskTransmissionService" for TaskTransmission entities with String ids,
 * adding nothing to ServiceImpl.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskTransmission;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("taskTransmissionService")
public class TaskTransmissionService extends ServiceImpl<TaskTransmission, String> {}
