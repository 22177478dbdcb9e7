/*
 * Spring bean marketService: inherited ServiceImpl operations for Market entities with String ids.
 */
package com.mt.mtstar.service.device;

import com.mt.mtstar.domain.entity.Market;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("marketService")
public class MarketService extends ServiceImpl<Market, String> {}
