/*
 * Spring bean markUpService: inherited ServiceImpl operations for MarkUp entities with String ids.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.MarkUp;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("markUpService")
public class MarkUpService extends ServiceImpl<MarkUp, String> {}
