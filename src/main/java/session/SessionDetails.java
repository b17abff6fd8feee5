/*
 * Immutable value that wraps a session id; two instances are equal exactly when their ids match.
 */
package session;

import app.rooms.x_2;

public final class SessionDetails {
    public final String sessionId;

    public SessionDetails(String sessionId) {
        // The id is passed to x_2.j before it is stored. Equality and hashing use only this one
        // field.
        x_2.j((Object)sessionId, "sessionId");
        this.sessionId = sessionId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionDetails)) {
            return false;
        }
        final SessionDetails other = (SessionDetails)obj;
        return x_2.c((Object)this.sessionId, (Object)other.sessionId);
    }

    @Override
    public final int hashCode() {
        // The hash is String.hashCode of the id, so equal ids give equal hashes.
        return this.sessionId.hashCode();
    }

    @Override
    public final String toString() {
        return "SessionDetails(sessionId=" + this.sessionId + ')';
    }
}
