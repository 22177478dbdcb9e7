/*
 * Spring service offering the inherited generic ServiceImpl operations for GroupTaskLogDetail
 * entities, keyed by String ids.
 */
package com.mt.mtstar.service.log;

import com.mt.mtstar.domain.entity.GroupTaskLogDetail;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("groupTaskLogDetailService")
public class GroupTaskLogDetailService extends ServiceImpl<GroupTaskLogDetail, String> {}
