// Stand-in for Firebase's RemoteMessage: a received message's id and data map.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String messageId;
    private final Map<String, String> data;

    /** Nothing delivers messages in this stand-in; whoever drives the service builds them. */
    public RemoteMessage(String messageId, Map<String, String> data) {
        this.messageId = messageId;
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    /** Messages here carry data only, no notification part. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
    }
}
