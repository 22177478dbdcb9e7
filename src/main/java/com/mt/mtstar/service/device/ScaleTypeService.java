/*
 * Spring service offering the inherited generic ServiceImpl operations for ScaleType entities with
 * String ids.
 */
package com.mt.mtstar.service.device;

import com.mt.mtstar.domain.entity.ScaleType;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("scaleTypeService")
public class ScaleTypeService extends ServiceImpl<ScaleType, String> {}
