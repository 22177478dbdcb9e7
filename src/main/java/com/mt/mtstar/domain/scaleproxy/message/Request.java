/*
 * Request part of a monitor message, carrying only its sender.
 */
package com.mt.mtstar.domain.scaleproxy.message;

public class Request {
    private String sender;

    public String getSender() { return sender; }
    public void setSender(String sender) { this.sender = sender; }
}
