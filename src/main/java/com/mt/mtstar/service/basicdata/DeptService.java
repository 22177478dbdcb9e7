/*
 * Spring bean deptService: inherited ServiceImpl operations for Dept entities with String ids.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.Dept;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("deptService")
public class DeptService extends ServiceImpl<Dept, String> {}
