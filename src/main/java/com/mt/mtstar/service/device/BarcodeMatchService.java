/*
 * Spring bean barcodeMatchService: inherited ServiceImpl operations for BarcodeMatch entities with
 * String ids, nothing added.
 */
package com.mt.mtstar.service.device;

import com.mt.mtstar.domain.entity.BarcodeMatch;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("barcodeMatchService")
public class BarcodeMatchService extends ServiceImpl<BarcodeMatch, String> {}
