package com.mt.mtstar.task.group.scaletrans;

import com.mt.mtstar.domain.business.ContentInfoDto;

/** Walks the contents of a transmission; null when no content is left. */
public interface ContentIterator {
  /**
   * Starts over from the first content. Returns null when there is none.
   */
  ContentInfoDto first();

  /** The content after one that ended with this log result. */
  ContentInfoDto next(Integer logResult, boolean isEmptyTargetScales);
}
