// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics, which no
// registry here serves): the members the app calls. It sends nothing; it keeps the events it is
// given, in order, so a test can read them with getLoggedEvents().
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    /** One logged event: its name and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    private final List<LoggedEvent> events = new ArrayList<>();
    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    /** The one instance of the app. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Keeps the event, unless collection is turned off. */
    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            if (collectionEnabled) {
                events.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
            }
        }
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        synchronized (events) {
            collectionEnabled = enabled;
        }
    }

    /** The events kept so far, oldest first (stand-in only). */
    public List<LoggedEvent> getLoggedEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }
}
