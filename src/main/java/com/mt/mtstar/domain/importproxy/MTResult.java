/*
 * Totals of one run: how many items there were, how many succeeded and how many failed, with
 * nothing here forcing succeeded plus failed to equal total.
 */
package com.mt.mtstar.domain.importproxy;

public class MTResult {
    private int totalCount;
    private int succeededCount;
    private int failedCount;

    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public int getSucceededCount() { return succeededCount; }
    public void setSucceededCount(int succeededCount) { this.succeededCount = succeededCount; }
    public int getFailedCount() { return failedCount; }
    public void setFailedCount(int failedCount) { this.failedCount = failedCount; }
}
