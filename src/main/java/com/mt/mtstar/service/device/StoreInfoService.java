/*
 * Spring service offering the inherited generic ServiceImpl operations for StoreInfo entities with
 * String ids.
 */
package com.mt.mtstar.service.device;

import com.mt.mtstar.domain.entity.StoreInfo;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("storeInfoService")
public class StoreInfoService extends ServiceImpl<StoreInfo, String> {}
