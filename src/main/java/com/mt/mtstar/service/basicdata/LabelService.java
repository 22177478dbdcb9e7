/*
 * Spring bean labelService: inherited ServiceImpl operations for Label entities with String ids.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.Label;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("labelService")
public class LabelService extends ServiceImpl<Label, String> {}
