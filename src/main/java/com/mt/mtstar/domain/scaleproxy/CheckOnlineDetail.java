/*
 * Holds one int status per entry, which reads 0 until set.
 */
package com.mt.mtstar.domain.scaleproxy;

public class CheckOnlineDetail {
    private int status;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
