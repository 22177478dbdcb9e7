/*
 * Spring bean allergyService: inherited ServiceImpl operations for Allergy entities with String
 * ids.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.Allergy;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("allergyService")
public class AllergyService extends ServiceImpl<Allergy, String> {}
