/*
 * Spring bean pluGroupService: inherited ServiceImpl operations for PluGroup entities with String
 * ids.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.PluGroup;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("pluGroupService")
public class PluGroupService extends ServiceImpl<PluGroup, String> {}
