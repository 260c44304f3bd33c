// Stand-in for Firebase Cloud Messaging's RemoteMessage: a value holding the sender, the data
// payload and the optional notification part (title and body) (stubs/).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * A null data map means an empty payload. A null title and a null body mean the message has
     * no notification part, and getNotification() returns null.
     */
    public RemoteMessage(String from, Map<String, String> data, String title, String body) {
        // Firebase builds a RemoteMessage from a Bundle instead; this constructor exists only
        // here.
        this.from = from;
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(data));
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    /** The data payload; never null. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null if the message has none. */
    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
