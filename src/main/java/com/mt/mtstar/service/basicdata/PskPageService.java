/*
 * Spring bean pskPageService: inherited ServiceImpl operations for PskPage entities with String
 * ids.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.PskPage;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("pskPageService")
public class PskPageService extends ServiceImpl<PskPage, String> {}
