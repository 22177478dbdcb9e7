/*
 * Spring bean generalLabelFormatService: inherited ServiceImpl operations for GeneralLabelFormat
 * entities with String ids, nothing added.
 */
package com.mt.mtstar.service.device;

import com.mt.mtstar.domain.entity.GeneralLabelFormat;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("generalLabelFormatService")
public class GeneralLabelFormatService extends ServiceImpl<GeneralLabelFormat, String> {}
