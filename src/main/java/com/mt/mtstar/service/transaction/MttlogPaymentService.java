/*
 * Spring service bean "mttlogPaymentService" for MttlogPayment entities with String ids, adding
 * nothing to ServiceImpl.
 */
package com.mt.mtstar.service.transaction;

import com.mt.mtstar.domain.entity.MttlogPayment;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("mttlogPaymentService")
public class MttlogPaymentService extends ServiceImpl<MttlogPayment, String> {}
