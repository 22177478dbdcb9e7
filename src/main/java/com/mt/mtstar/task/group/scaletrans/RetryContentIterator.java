/*
 * Walks content items for a retry pass. first starts at the first failed item, and each call to
 * next chooses what comes after it from the last result. It either jumps ahead through the failed
 * list or steps through the full content list by position. first must run before next, because
 * next relies on the two positions it sets.
 */
package com.mt.mtstar.task.group.scaletrans;

import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.domain.business.ContentInfoDto;

import java.util.List;

public class RetryContentIterator implements ContentIterator {

	/**
	 * Index in contentList of the item last returned; it stays -1 until first runs.
	 */
	private int index = -1;
	private int failedIndex = -1;
	private List<ContentInfoDto> contentList;
	private List<ContentInfoDto> failedContentList;

	public RetryContentIterator(List<ContentInfoDto> contentList,
			List<ContentInfoDto> failedContentList) {
		this.contentList = contentList;
		this.failedContentList = failedContentList;
	}

	@Override
	public ContentInfoDto first() {
		if(failedContentList.isEmpty()) {
			return null;
		}
		failedIndex = 0;
		ContentInfoDto c = failedContentList.get(failedIndex);
		index = c.getIndex();
		return c;
	}

	@Override
	public ContentInfoDto next(Integer result, boolean isEmptyTargetScales) {
		// A failure, or a success that reached no target scales, moves to the next failed item
		// whose index is above the current one. For example, with current index 3 and failed
		// indexes 2 and 5, the result is 5. Any other result returns the following item by
		// position, and null ends the walk.
		if (TaskResultEnum.FAILED.value().equals(result)
				|| (isEmptyTargetScales && TaskResultEnum.SUCCESSFUL.value()
						.equals(result))) {
			failedIndex++;
			while (failedContentList.size() > failedIndex) {
				ContentInfoDto c = failedContentList.get(failedIndex);
				if (c.getIndex() > index) {
					index = c.getIndex();
					return c;
				}
				failedIndex++;
			}
			return null;
		} else {
			index++;
			if (contentList.size() > index) {
				return contentList.get(index);
			}
			return null;
		}
	}

}
