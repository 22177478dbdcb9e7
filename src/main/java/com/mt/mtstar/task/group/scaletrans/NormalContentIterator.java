/*
 * Hands out the list's contents one by one from a cursor that starts before the first element;
 * next ignores both of its arguments.
 */
package com.mt.mtstar.task.group.scaletrans;

import com.mt.mtstar.domain.business.ContentInfoDto;

import java.util.List;

/** Every content in order, whatever the previous one ended with. */
public class NormalContentIterator implements ContentIterator {
    private final List<ContentInfoDto> contentList;
    /**
     * Starts at -1 so the first next lands on index 0; first() resets it, which restarts from the
     * top.
     */
    private int index = -1;

    public NormalContentIterator(List<ContentInfoDto> contentList) {
        this.contentList = contentList;
    }

    @Override
    public ContentInfoDto first() {
        index = -1;
        return next(null, false);
    }

    @Override
    public ContentInfoDto next(Integer logResult, boolean isEmptyTargetScales) {
        // Past the end the cursor keeps growing and each call returns null; an empty list gives
        // null from first().
        return ++index < contentList.size() ? contentList.get(index) : null;
    }
}
