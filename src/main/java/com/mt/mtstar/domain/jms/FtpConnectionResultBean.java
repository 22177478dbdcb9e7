/*
 * Reports a remote connection test as a pass flag plus free-text detail; ok is false and detail is
 * null until set.
 */
package com.mt.mtstar.domain.jms;

import java.io.Serializable;

/** Result of a remote file location test. */
public class FtpConnectionResultBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean ok;
    private String detail;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
