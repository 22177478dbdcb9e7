/*
 * Spring bean taxRuleService: inherited ServiceImpl operations for TaxRule entities with String
 * ids.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.TaxRule;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("taxRuleService")
public class TaxRuleService extends ServiceImpl<TaxRule, String> {}
