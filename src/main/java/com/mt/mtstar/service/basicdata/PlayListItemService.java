/*
 * Spring bean playListItemService: inherited ServiceImpl operations for PlayListItem entities with
 * String ids, nothing added.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.PlayListItem;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("playListItemService")
public class PlayListItemService extends ServiceImpl<PlayListItem, String> {}
