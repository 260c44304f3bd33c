// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: keeps the set of subscribed topics
// in memory, no push service is reached (stubs/).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> subscribedTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Adds the topic to the subscribed set; the returned Task is already complete. */
    public Task<Void> subscribeToTopic(String topic) {
        synchronized (subscribedTopics) {
            // Any name is kept; Firebase rejects invalid topic names.
            subscribedTopics.add(topic);
        }
        return Tasks.forResult(null);
    }

    /** Removes the topic from the subscribed set; the returned Task is already complete. */
    public Task<Void> unsubscribeFromTopic(String topic) {
        synchronized (subscribedTopics) {
            subscribedTopics.remove(topic);
        }
        return Tasks.forResult(null);
    }

    /** A copy of the subscribed topics, in the order they were subscribed. */
    public Set<String> getSubscribedTopics() {
        synchronized (subscribedTopics) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(subscribedTopics));
        }
    }
}
