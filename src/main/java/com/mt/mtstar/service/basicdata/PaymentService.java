/*
 * Spring bean paymentService: inherited ServiceImpl operations for Payment entities with String
 * ids.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.Payment;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("paymentService")
public class PaymentService extends ServiceImpl<Payment, String> {}
