/*
 * Keeps a bounded, newest-first queue of artwork requests and starts them a few at a time. enqueue
 * drops any request whose cache key is already pending or running, then calls dispatchNext, which
 * moves the head of the queue into the in-flight list. Both lists are guarded by the
 * pendingRequests lock.
 */
package app.art;

import java.util.ArrayList;
import java.util.Iterator;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ImageQueue {
    public static final ArrayList pendingRequests = new ArrayList();
    public static final ArrayList inFlightRequests = new ArrayList();
    public static int maxQueueSize = 16;

    public static void enqueue(ArtworkRequest artworkRequest) {
        synchronized (pendingRequests) {
            Iterator iterator = inFlightRequests.iterator();
            while (iterator.hasNext()) {
                if (((ArtworkRequest) iterator.next()).cacheKey().equals(artworkRequest.cacheKey())) {
                    return;
                }
            }

            for (ArtworkRequest existingRequest : (ArrayList<ArtworkRequest>) pendingRequests) {
                if (existingRequest.cacheKey().equals(artworkRequest.cacheKey())) {
                    return;
                }
            }

            // Newest request goes first; once the queue is full the oldest one is dropped
            ArrayList arrayList = pendingRequests;
            // At capacity the list briefly grows past maxQueueSize and then loses its tail. For
            // example, 16 pending becomes 17 and then 16 again.
            if (arrayList.size() < maxQueueSize) {
                arrayList.add(0, artworkRequest);
            } else {
                arrayList.add(0, artworkRequest);
                arrayList.remove(arrayList.size() - 1);
            }

            // This runs while the lock is still held. Java monitors are reentrant, so the nested
            // synchronized block in dispatchNext does not block.
            dispatchNext();
        }
    }

    public static void dispatchNext() {
        ArrayList pending = pendingRequests;
        synchronized (pending) {
            // Starts at most one request per call, always the newest one at index 0.
            if (pending.size() > 0) {
                ArrayList inFlight = inFlightRequests;
                // At most four requests run at the same time
                if (inFlight.size() < 4) {
                    ArtworkRequest request = (ArtworkRequest) pending.get(0);
                    request.getClass();
                    CoroutineDispatcher dispatchers = Dispatchers.getDefault();

                    // The Main dispatcher passed here replaces the scope's Default dispatcher, so
                    // the coroutine body runs on the main thread.
                    BuildersKt.launch(request, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> RendererCleanupKt.renderCleanup(request, continuation));

                    pending.remove(0);
                    inFlight.add(request);
                }
            }
        }
    }
}
