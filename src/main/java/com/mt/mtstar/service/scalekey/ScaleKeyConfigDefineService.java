/*
 * Spring service offering the inherited generic ServiceImpl operations for ScaleKeyConfigDefine
 * entities with String ids.
 */
package com.mt.mtstar.service.scalekey;

import com.mt.mtstar.domain.entity.ScaleKeyConfigDefine;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("scaleKeyConfigDefineService")
public class ScaleKeyConfigDefineService extends ServiceImpl<ScaleKeyConfigDefine, String> {}
