/*
 * Holds the address, login name, password and transfer mode for one remote connection test, as
 * plain getters and setters with no validation.
 */
package com.mt.mtstar.domain.jms;

import java.io.Serializable;

/** A remote file location to test (JSON from the web console). */
public class FtpConnectionBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stored exactly as received; no parsing or format check happens here.
     */
    private String connectionUri;
    private String loginName;
    private String loginPwd;
    /**
     * An Integer, so a request that omits it leaves null rather than 0.
     */
    private Integer remoteTransMode;

    public String getConnectionUri() {
        return connectionUri;
    }

    public void setConnectionUri(String connectionUri) {
        this.connectionUri = connectionUri;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public Integer getRemoteTransMode() {
        return remoteTransMode;
    }

    public void setRemoteTransMode(Integer remoteTransMode) {
        this.remoteTransMode = remoteTransMode;
    }
}
