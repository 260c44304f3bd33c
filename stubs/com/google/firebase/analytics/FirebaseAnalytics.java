// Stand-in for Firebase Analytics' FirebaseAnalytics: keeps the logged events in memory, nothing
// is sent (stubs/).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<LoggedEvent> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    /** The one shared instance, whatever the context. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Keeps the event with a copy of its parameters (an empty Bundle if null). */
    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        synchronized (loggedEvents) {
            // Any name is kept here, unlike Firebase, which drops invalid event names.
            loggedEvents.add(new LoggedEvent(name, copy));
        }
    }

    /** A copy of the logged events, oldest first. */
    public List<LoggedEvent> getLoggedEvents() {
        synchronized (loggedEvents) {
            return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
        }
    }

    /** Parameter names for logEvent bundles. */
    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String PRICE = "price";
        public static final String QUANTITY = "quantity";
        public static final String VALUE = "value";

        private Param() {
        }
    }

    /** One logEvent call: the event name and its parameters. */
    public static final class LoggedEvent {
        private final String name;
        private final Bundle params;

        private LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        public String getName() {
            return name;
        }

        public Bundle getParams() {
            return new Bundle(params);
        }
    }
}
