/*
 * Spring bean nutritionInformationService: inherited ServiceImpl operations for
 * NutritionInformation entities with String ids, nothing added.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.NutritionInformation;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("nutritionInformationService")
public class NutritionInformationService extends ServiceImpl<NutritionInformation, String> {}
