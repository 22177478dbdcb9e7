/*
 * Spring service offering the inherited generic ServiceImpl operations for ImportLogDetail
 * entities with String ids.
 */
package com.mt.mtstar.service.log;

import com.mt.mtstar.domain.entity.ImportLogDetail;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("importLogDetailService")
public class ImportLogDetailService extends ServiceImpl<ImportLogDetail, String> {}
