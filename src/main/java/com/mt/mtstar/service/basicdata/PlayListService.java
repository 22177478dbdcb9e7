/*
 * Spring bean playListService: inherited ServiceImpl operations for PlayList entities with String
 * ids.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.PlayList;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("playListService")
public class PlayListService extends ServiceImpl<PlayList, String> {}
