/*
 * Carries a running message's text as a single settable string property.
 */
package com.mt.mtstar.domain.scaleproxy;

public class RunningMessage {
    private String text;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
