package com.mt.mtstar.task.group.scaletrans.poller;

import com.mt.mtstar.task.group.scaletrans.bean.PollerParam;
import com.mt.mtstar.task.group.scaletrans.bean.PollerResult;

/** Asks the middleware once for the state of a running transmission and records it. */
public interface Poller {
  /**
   * Each call is one query; the result holds only the state found by that query.
   */
  PollerResult query(PollerParam param);
}
