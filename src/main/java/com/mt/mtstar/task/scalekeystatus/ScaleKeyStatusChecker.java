package com.mt.mtstar.task.scalekeystatus;

import com.mt.mtstar.domain.jms.ScaleKeyConfigBean;

import java.util.List;

/** Reads ScaleKey's settings; an empty list means ScaleKey does not answer. */
public interface ScaleKeyStatusChecker {
  /**
   * Callers must read an empty list as no answer, not as a ScaleKey with no settings.
   */
  List<ScaleKeyConfigBean> checkStatus();
}
