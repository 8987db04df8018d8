/*
 * Stand-in for Firebase's push message: the sender, the data pairs and the message type.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final String messageType;

    public RemoteMessage(String from, Map<String, String> data, String messageType) {
        this.from = from;
        this.data = data;
        this.messageType = messageType;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageType() {
        return messageType;
    }
}
