/*
 * Spring service offering the inherited generic ServiceImpl operations for ImportTransType
 * entities, keyed by String ids.
 */
package com.mt.mtstar.service.system;

import com.mt.mtstar.domain.entity.ImportTransType;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("importTransTypeService")
public class ImportTransTypeService extends ServiceImpl<ImportTransType, String> {}
