/*
 * Carries a URL, a database type, a user name and a password as plain strings, and is serializable
 * so it can be passed or stored as a whole.
 */
package com.mt.mtstar.domain.jms;

import java.io.Serializable;

/** A database connection to test (JSON from the web console). */
public class DatabaseConnectionBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private String databaseType;
    private String userName;
    /**
     * The password is a plain String, and because the field is not transient it is included in
     * this bean's Java serialization.
     */
    private String password;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(String databaseType) {
        this.databaseType = databaseType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
