/*
 * Spring bean advertisementService: inherited ServiceImpl operations for Advertisement entities
 * with String ids, nothing added.
 */
package com.mt.mtstar.service.device;

import com.mt.mtstar.domain.entity.Advertisement;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("advertisementService")
public class AdvertisementService extends ServiceImpl<Advertisement, String> {}
