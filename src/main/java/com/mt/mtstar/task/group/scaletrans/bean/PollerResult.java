/*
 * Both lists start empty and have no setters, so a poll fills them through the getters and callers
 * always get a non-null list.
 */
package com.mt.mtstar.task.group.scaletrans.bean;

import com.mt.mtstar.domain.entity.Scale;

import java.util.ArrayList;
import java.util.List;

/** The scales one poll settled. */
public class PollerResult {
    private final List<Scale> successfulScaleList = new ArrayList<>();
    private final List<String> failedScaleIdList = new ArrayList<>();

    public List<Scale> getSuccessfulScaleList() {
        return successfulScaleList;
    }

    public List<String> getFailedScaleIdList() {
        return failedScaleIdList;
    }
}
