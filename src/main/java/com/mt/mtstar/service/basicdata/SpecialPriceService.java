/*
 * Spring bean specialPriceService: inherited ServiceImpl operations for SpecialPrice entities with
 * String ids, nothing added.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.SpecialPrice;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("specialPriceService")
public class SpecialPriceService extends ServiceImpl<SpecialPrice, String> {}
