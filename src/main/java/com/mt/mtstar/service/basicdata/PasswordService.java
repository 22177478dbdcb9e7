/*
 * Spring bean passwordService: inherited ServiceImpl operations for Password entities with String
 * ids.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.Password;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("passwordService")
public class PasswordService extends ServiceImpl<Password, String> {}
