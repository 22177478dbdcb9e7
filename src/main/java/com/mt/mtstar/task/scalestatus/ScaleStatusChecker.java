package com.mt.mtstar.task.scalestatus;

import com.mt.mtstar.domain.entity.Scale;

import java.util.Collection;
import java.util.Map;

/** Asks the scales for their online status; results keyed by scale id. */
public interface ScaleStatusChecker {
    /**
     * The keys are scale ids, so look up each passed scale by its id.
     */
    Map<String, ScaleStatusBean> checkStatus(Collection<Scale> scales);

    boolean isFirstRun();

    void setRunned();
}
