/*
 * Spring bean userService: inherited ServiceImpl operations for User entities with String ids.
 */
package com.mt.mtstar.service.auth;

import com.mt.mtstar.domain.entity.User;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("userService")
public class UserService extends ServiceImpl<User, String> {}
