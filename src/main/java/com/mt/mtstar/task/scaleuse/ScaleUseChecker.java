package com.mt.mtstar.task.scaleuse;

import com.mt.mtstar.domain.entity.Scale;

import java.util.Collection;
import java.util.List;

/** Asks the scales for their use figures; returns the scales with the figures filled in. */
public interface ScaleUseChecker {
  /**
   * Takes any Collection of scales; read the figures from the returned list.
   */
  List<Scale> checkUse(Collection<Scale> scales);
}
