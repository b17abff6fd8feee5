/*
 * Value object pairing a mutex with an optional subscriber; two instances are equal when both
 * fields compare equal.
 */
package session;

import g5.j_2;

import app.rooms.x_2;

import kotlinx.coroutines.sync.h_2;

public final class Dependency {
    public final kotlinx.coroutines.sync.b_2 mutex;
    public j_2 subscriber;

    /**
     * subscriber always starts null and is set later through the public field.
     */
    public Dependency(h_2 mutex) {
        this.mutex = mutex;
        this.subscriber = null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Dependency)) {
            return false;
        }
        final Dependency other = (Dependency) obj;
        return x_2.c(this.mutex, other.mutex) && x_2.c(this.subscriber, other.subscriber);
    }

    @Override
    public final int hashCode() {
        // The hash is the mutex hash times 31 plus the subscriber's hash, or 0 when it is null.
        // Because subscriber is mutable, changing it alters the hash of an instance already held
        // in a hash-based collection.
        return (this.subscriber == null ? 0 : this.subscriber.hashCode()) + this.mutex.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "Dependency(mutex=" + this.mutex + ", subscriber=" + this.subscriber + ')';
    }
}
