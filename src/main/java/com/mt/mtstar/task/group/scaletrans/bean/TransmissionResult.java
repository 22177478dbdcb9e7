/*
 * Returns the outcome of one content step: nextContent stays null until set, and
 * successfulScaleList starts as an empty list that the setter can replace, even with null.
 */
package com.mt.mtstar.task.group.scaletrans.bean;

import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.entity.Scale;

import java.util.ArrayList;
import java.util.List;

/** The content to send next, and the scales that took the current one. */
public class TransmissionResult {
    private ContentInfoDto nextContent;
    /**
     * Created empty so callers can add to it without setting it first.
     */
    private List<Scale> successfulScaleList = new ArrayList<>();

    public ContentInfoDto getNextContent() {
        return nextContent;
    }

    public void setNextContent(ContentInfoDto nextContent) {
        this.nextContent = nextContent;
    }

    public List<Scale> getSuccessfulScaleList() {
        return successfulScaleList;
    }

    public void setSuccessfulScaleList(List<Scale> successfulScaleList) {
        this.successfulScaleList = successfulScaleList;
    }
}
