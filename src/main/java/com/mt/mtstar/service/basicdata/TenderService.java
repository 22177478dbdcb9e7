/*
 * Spring bean tenderService: inherited ServiceImpl operations for Tender entities with String ids.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.Tender;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("tenderService")
public class TenderService extends ServiceImpl<Tender, String> {}
