/*
 * Records suppressed throwables per primary throwable in its own map instead of calling
 * addSuppressed, holding primaries weakly; entries for collected primaries are purged at the start
 * of a later call.
 */
package app.bundle;

import com.google.android.gms.internal.measurement.k3_2;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import app.analytics2.AnalyticsHelper;

// k3_2 implementation - uses a ConcurrentHashMap keyed by weak identity references to store suppressed throwables.
public final class SuppressedExceptionRegistry extends k3_2 {
    /**
     * Only its queue and map fields are used here.
     */
    public final AnalyticsHelper suppressionMap;

    public SuppressedExceptionRegistry() {
        this.suppressionMap = new AnalyticsHelper(7);
    }

    @Override
    public final void c(final Throwable t, final Throwable t2) {
        // Self-suppression is checked first, so passing the same throwable twice reports that
        // rather than a null.
        if (t2 == t) {
            throw new IllegalArgumentException("Self suppression is not allowed.", t2);
        }
        if (t2 == null) {
            throw new NullPointerException("The suppressed exception cannot be null.");
        }
        final AnalyticsHelper registry = this.suppressionMap;
        Object queue = registry.queue;
        // Drop entries whose throwables have been collected
        while (true) {
            final Reference reference = ((ReferenceQueue) queue).poll();
            if (reference == null) {
                break;
            }
            ((ConcurrentHashMap) registry.map).remove(reference);
            queue = registry.queue;
        }
        // The lookup key gets no queue because it is discarded; only the stored key is registered,
        // so its clearing leads to removal.
        final IdentityRef key = new IdentityRef(t, null);
        List list = (List) ((ConcurrentHashMap) registry.map).get(key);
        if (list == null) {
            // Vector synchronizes its methods, so adds from several threads to one list do not
            // interleave.
            list = new Vector<>(2);
            // When another thread stored a list first, that list wins and this one is dropped, so
            // no throwable is lost.
            final List existing = (List) ((ConcurrentHashMap) registry.map).putIfAbsent(new IdentityRef(t, (ReferenceQueue) registry.queue), list);
            if (existing != null) {
                list = existing;
            }
        }
        // Duplicates are kept: adding the same suppressed throwable twice stores it twice.
        list.add(t2);
    }
}
