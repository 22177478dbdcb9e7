/*
 * Spring bean runningMessageService: inherited ServiceImpl operations for RunningMessage entities
 * with String ids, nothing added.
 */
package com.mt.mtstar.service.device;

import com.mt.mtstar.domain.entity.RunningMessage;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("runningMessageService")
public class RunningMessageService extends ServiceImpl<RunningMessage, String> {}
