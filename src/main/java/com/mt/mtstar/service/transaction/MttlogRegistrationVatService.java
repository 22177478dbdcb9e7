/*
 * Spring service bean "mttlogRegistrationVatService" for MttlogRegistrationVat entities with
 * String ids, adding nothing to ServiceImpl.
 */
package com.mt.mtstar.service.transaction;

import com.mt.mtstar.domain.entity.MttlogRegistrationVat;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("mttlogRegistrationVatService")
public class MttlogRegistrationVatService extends ServiceImpl<MttlogRegistrationVat, String> {}
