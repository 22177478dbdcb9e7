/*
 * Spring bean headingFootService: inherited ServiceImpl operations for HeadingFoot entities with
 * String ids, nothing added.
 */
package com.mt.mtstar.service.device;

import com.mt.mtstar.domain.entity.HeadingFoot;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("headingFootService")
public class HeadingFootService extends ServiceImpl<HeadingFoot, String> {}
