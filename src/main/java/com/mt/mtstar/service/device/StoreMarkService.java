/*
 * Spring service offering the inherited generic ServiceImpl operations for StoreMark entities with
 * String ids.
 */
package com.mt.mtstar.service.device;

import com.mt.mtstar.domain.entity.StoreMark;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("storeMarkService")
public class StoreMarkService extends ServiceImpl<StoreMark, String> {}
