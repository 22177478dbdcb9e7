/*
 * A password entry made of an Integer type code and the password content. For example,
 * setPasswordType(PasswordEnums.CODE.value()) stores the code 1.
 */
package com.mt.mtstar.domain.scaleproxy;

public class Password {
    private Integer passwordType;
    private String passwordContent;

    public Integer getPasswordType() { return passwordType; }
    public void setPasswordType(Integer passwordType) { this.passwordType = passwordType; }
    public String getPasswordContent() { return passwordContent; }
    public void setPasswordContent(String passwordContent) { this.passwordContent = passwordContent; }
}
