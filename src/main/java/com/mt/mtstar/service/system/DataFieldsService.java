/*
 * Spring service offering the inherited generic ServiceImpl operations for DataFields entities
 * with String ids.
 */
package com.mt.mtstar.service.system;

import com.mt.mtstar.domain.entity.DataFields;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("dataFieldsService")
public class DataFieldsService extends ServiceImpl<DataFields, String> {}
