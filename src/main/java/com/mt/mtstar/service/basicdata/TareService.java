/*
 * Spring bean tareService: inherited ServiceImpl operations for Tare entities with String ids.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.Tare;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("tareService")
public class TareService extends ServiceImpl<Tare, String> {}
