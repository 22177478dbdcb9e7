package com.mt.mtstar.domain.filter;

import com.mt.mtstar.common.constant.OnOffEnum;

/**
 * Scale filter. Besides the field conditions it can restrict the scales to the ones that did not
 * succeed for a content of a transmission execution (failedTransExecId with contentIndex), which
 * ServiceImpl applies as a sub-query on the TransExecScale rows.
 */
public class ScaleFilter extends CommonFilter {

    /**
     * Neither field is put into getFilterFieldList, so code that applies the filter must read them
     * separately.
     */
    private String failedTransExecId;
    private Integer contentIndex;

    /** Enabled, not deleted scales of the default folder 0. */
    public static ScaleFilter buildEnabledFromDefaultFolder() {
        // This builds on the monitor filter, so both share folder 0 and the not-deleted condition,
        // and changing that method changes this one too.
        ScaleFilter filter = buildMonitorFromDefaultFolder();
        filter.addExact("isEnabled", OnOffEnum.ON.value());
        return filter;
    }

    /** Every not deleted scale of the default folder 0 (the status monitor covers them all). */
    public static ScaleFilter buildMonitorFromDefaultFolder() {
        // Each call creates a new instance, so conditions one caller adds never reach another
        // caller's filter.
        ScaleFilter filter = new ScaleFilter();
        filter.addExact("folderNo", 0).addExact("deleteFlag", OnOffEnum.OFF.value());
        return filter;
    }

    public String getFailedTransExecId() {
        return failedTransExecId;
    }

    public void setFailedTransExecId(String failedTransExecId) {
        this.failedTransExecId = failedTransExecId;
    }

    public Integer getContentIndex() {
        return contentIndex;
    }

    public void setContentIndex(Integer contentIndex) {
        this.contentIndex = contentIndex;
    }
}
