package com.mt.mtstar.task.backup;

/** What a prepared database operation is, kept in restoreInfo.json until the next start. */
public class RestoreInfo {
    /**
     * This is false unless it is set.
     */
    private boolean isReset;

    public boolean getIsReset() {
        return isReset;
    }

    public void setIsReset(boolean isReset) {
        this.isReset = isReset;
    }
}
