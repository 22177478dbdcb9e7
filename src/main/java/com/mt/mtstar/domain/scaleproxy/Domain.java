/*
 * Pairs an int index, which is 0 when unset, with a password string. Neither value is validated
 * here.
 */
package com.mt.mtstar.domain.scaleproxy;

public class Domain {
    private int index;
    private String password;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
