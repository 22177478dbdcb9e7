/*
 * Pairs a setting name with its string value; the two-argument constructor fills both, and the
 * no-argument one leaves both null for setter-based filling.
 */
package com.mt.mtstar.domain.jms;

import java.io.Serializable;

/** One ScaleKey setting (name and value). */
public class ScaleKeyConfigBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Name and value are unvalidated strings; either may be null.
     */
    private String name;
    private String value;

    public ScaleKeyConfigBean() {}

    public ScaleKeyConfigBean(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
