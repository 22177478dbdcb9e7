/*
 * Carries one log message as a type string and its text; nothing here checks that messageType is
 * one of the two documented values.
 */
package com.mt.mtstar.domain.jms;

import java.io.Serializable;

/** A ScaleKey log message (messageType "RetrieveData" or "ReceiveTrade"). */
public class ScaleKeyMonitorBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String messageType;
    /**
     * Free text, stored as given and not parsed here.
     */
    private String messageContent;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }
}
