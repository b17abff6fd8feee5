/*
 * Weak reference to a Throwable that compares by identity, so it can key a map without keeping the
 * throwable alive.
 */
package app.bundle;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class IdentityRef extends WeakReference {
    public final int identityHash;

    public IdentityRef(final Throwable t, final ReferenceQueue referenceQueue) {
        super(t, referenceQueue);
        // Captured now because get() returns null after collection, and a map key's hash must not
        // change.
        this.identityHash = System.identityHashCode(t);
    }

    @Override
    public final boolean equals(final Object o) {
        if (o != null && o.getClass() == IdentityRef.class) {
            // Lets a cleared reference polled from its queue still match itself during removal.
            if (this == o) {
                return true;
            }
            final IdentityRef identityRef = (IdentityRef) o;
            // Only refs to the same object match; two cleared refs with equal hashes would also
            // match.
            if (this.identityHash == identityRef.identityHash && this.get() == identityRef.get()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.identityHash;
    }
}
