/*
 * Keeps a broadcast receiver registered on the application context only while it is needed,
 * meaning while listening is true or the listeners set is non-empty. setListening updates the flag
 * under the object lock and then calls updateRegistration. That method registers a new c0_2
 * receiver built around this object on first need, and unregisters and drops it once neither
 * condition holds. Subclasses supply onReceive.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.c0_2;

import app.rooms.Checks;

import java.util.HashSet;

public abstract class BroadcastRegistration {

    public final Object callback;
    public final IntentFilter filter;
    public final Context appContext;

    /**
     * A non-empty set alone keeps the receiver registered, even when listening is false.
     */
    public final HashSet listeners = new HashSet();
    public c0_2 listener = null;
    /**
     * volatile so that a read outside the lock sees the latest flag.
     */
    public volatile boolean listening = false;

    public BroadcastRegistration(Object callback, IntentFilter filter, Context context) {
        this.callback = callback;
        this.filter = filter;

        // Prefers the application context so the registration does not depend on a shorter-lived
        // context, falling back to the given context when getApplicationContext returns null.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = context;
        }
        this.appContext = applicationContext;
    }

    public final synchronized void setListening(boolean isListening) {
        this.listening = isListening;
        // updateRegistration is not synchronized itself. Changes to listening or listeners should
        // go through a synchronized method like this one so registration is not done twice.
        updateRegistration();
    }

    public final synchronized void dispatchToListeners() {
        HashSet listenersCopy = new HashSet(this.listeners);
        for (Object item : listenersCopy) {
            Checks.checkNotNull(item);
            throw null;
        }
    }

    public final void updateRegistration() {
        if (this.listening || !this.listeners.isEmpty()) {
            // The null check stops a second receiver being registered while one is already active.
            if (this.listener == null) {
                c0_2 newListener = new c0_2(1, this);
                this.listener = newListener;
                this.appContext.registerReceiver(newListener, this.filter);
            }
        }

        // Same condition as above: while it still holds, the registered receiver is kept.
        // Otherwise control falls through to unregister.
        if (this.listening || !this.listeners.isEmpty()) {
            return;
        }

        c0_2 existingListener = this.listener;
        if (existingListener != null) {
            this.appContext.unregisterReceiver(existingListener);
            // Clearing the field lets a later need register a fresh receiver and prevents
            // unregistering the same receiver twice, which Android rejects with
            // IllegalArgumentException.
            this.listener = null;
        }
    }

    public abstract void onReceive(Context context, Intent intent);
}
