/*
 * Spring service bean "mttlogTicketVatService" for MttlogTicketVat entities with String ids,
 * adding nothing to ServiceImpl.
 */
package com.mt.mtstar.service.transaction;

import com.mt.mtstar.domain.entity.MttlogTicketVat;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("mttlogTicketVatService")
public class MttlogTicketVatService extends ServiceImpl<MttlogTicketVat, String> {}
