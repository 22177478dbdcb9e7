/*
 * Carries a set of scale ids plus three flags that say what kind of change occurred; the flags
 * default to false and the id list to null.
 */
package com.mt.mtstar.domain.jms;

import java.io.Serializable;
import java.util.List;

/** Tells the web console which scales were added, changed or deleted. */
public class ScaleListChangedBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Accessors are named getIsX and setIsX, so bean introspection and JSON mapping see properties
     * named isDeleted, isSyncWithScaleKey and isScaleUseInfo, with the prefix kept.
     */
    private boolean isDeleted;
    private boolean isSyncWithScaleKey;
    private boolean isScaleUseInfo;
    /**
     * Starts null rather than empty, so readers must handle a missing list.
     */
    private List<String> scaleIdList;

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean getIsSyncWithScaleKey() {
        return isSyncWithScaleKey;
    }

    public void setIsSyncWithScaleKey(boolean isSyncWithScaleKey) {
        this.isSyncWithScaleKey = isSyncWithScaleKey;
    }

    public boolean getIsScaleUseInfo() {
        return isScaleUseInfo;
    }

    public void setIsScaleUseInfo(boolean isScaleUseInfo) {
        this.isScaleUseInfo = isScaleUseInfo;
    }

    public List<String> getScaleIdList() {
        return scaleIdList;
    }

    public void setScaleIdList(List<String> scaleIdList) {
        this.scaleIdList = scaleIdList;
    }
}
