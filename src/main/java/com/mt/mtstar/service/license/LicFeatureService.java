/*
 * Spring service offering the inherited generic ServiceImpl operations for LicFeature entities
 * with String ids.
 */
package com.mt.mtstar.service.license;

import com.mt.mtstar.domain.entity.LicFeature;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("licFeatureService")
public class LicFeatureService extends ServiceImpl<LicFeature, String> {}
