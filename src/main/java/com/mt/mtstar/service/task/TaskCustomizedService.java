/*
 * Spring service offering the inherited generic ServiceImpl operations for TaskCustomized entities
 * with String ids.
 */
package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TaskCustomized;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("taskCustomizedService")
public class TaskCustomizedService extends ServiceImpl<TaskCustomized, String> {}
