/*
 * Spring bean nationalCodePluService: inherited ServiceImpl operations for NationalCodePlu
 * entities with String ids, nothing added.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.NationalCodePlu;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("nationalCodePluService")
public class NationalCodePluService extends ServiceImpl<NationalCodePlu, String> {}
