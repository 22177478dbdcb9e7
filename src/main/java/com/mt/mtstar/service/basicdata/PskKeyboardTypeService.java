/*
 * Spring bean pskKeyboardTypeService: inherited ServiceImpl operations for PskKeyboardType
 * entities with String ids, nothing added.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.PskKeyboardType;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("pskKeyboardTypeService")
public class PskKeyboardTypeService extends ServiceImpl<PskKeyboardType, String> {}
