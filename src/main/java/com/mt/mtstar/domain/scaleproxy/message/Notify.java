/*
 * Notification part of a monitor message: a sender and the list of messages it sends.
 */
package com.mt.mtstar.domain.scaleproxy.message;

import java.util.ArrayList;
import java.util.List;

public class Notify {
    private String sender;
    /**
     * A live list with no setter; callers add to it directly.
     */
    private List<String> messages = new ArrayList<>();

    public String getSender() { return sender; }
    public void setSender(String sender) { this.sender = sender; }
    public List<String> getMessages() { return messages; }
}
