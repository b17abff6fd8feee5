/*
 * Queues device commands as EndpointSetting records and runs each one through NetworkRequestTask,
 * whose reply reaches the owner's Handler as a Message. enqueue and its cached and uncached
 * variants build the record and append it to a shared deque under the deque's own lock, then ask
 * QueueDrainCoroutineKt to drain it on this scope, which runs on the Default dispatcher. release
 * sets two flags: one makes enqueue ignore new commands, the other decides whether replies of
 * requests already running are still posted. The remaining public methods forward to these under
 * other names.
 */
package app.alexa;

import android.os.Handler;

import kotlin.collections.ArrayDeque;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

import app.reporting.LocationPrefs;

import app.rooms.Checks;

public final class NetworkProc implements CoroutineScope {
    public static final int ERR_DECRYPT = -7;
    public static final int ERR_IO = -3;
    public static final int ERR_INVALID_PARAM = -1;
    /**
     * Set by release; nothing in this class clears it, so once set every enqueue returns at once.
     */
    public boolean released;
    /**
     * When true, NetworkRequestTask still posts its reply after release; when false, such replies
     * are dropped.
     */
    public boolean keepRunning;
    public final Handler handler;
    /**
     * Shared with the drain and with isQueued; every access in this class holds the deque's own
     * monitor.
     */
    public final ArrayDeque<EndpointSetting> cmdQueue;
    public boolean ready;
    public final Mutex mutex;
    public final CommandClient config;

    public NetworkProc(Handler handler) {
        this.handler = handler;
        this.cmdQueue = new ArrayDeque<>();
        this.ready = true;
        // The argument is the initial locked state, so the mutex starts unlocked.
        this.mutex = MutexKt.Mutex(false);
        CommandClient commandClient = new CommandClient();
        commandClient.setReadTimeout(3000);
        this.config = commandClient;
    }

    public final void enqueue(String path, boolean enabled, int type, int order, int count, Object value) {
        if (this.released) {
            return;
        }
        EndpointSetting endpointSetting = new EndpointSetting();
        endpointSetting.value = null;
        endpointSetting.rootPath = path;
        endpointSetting.type = type;
        endpointSetting.order = order;
        endpointSetting.count = count;
        endpointSetting.enabled = enabled;
        if (value != null) {
            endpointSetting.value = value.toString();
        } else {
            endpointSetting.value = null;
        }
        synchronized (this.cmdQueue) {
            // Caps the backlog: once more than 256 entries wait, the new command is not added and
            // only a message string is built, while the drain is still launched below.
            if (this.cmdQueue.size() > 256) {
                ArrayDeque<EndpointSetting> arrayDeque = this.cmdQueue;
                StringBuilder sb = new StringBuilder();
                sb.append("add cmd Queue Over (");
                sb.append(arrayDeque.size());
                sb.append(')');
                Checks.checkNotNullParameter(sb.toString(), "msg");
            } else {
                this.cmdQueue.addLast(endpointSetting);
            }
        }
        kotlinx.coroutines.CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        // Launched after the lock is released, so the drain can take the deque lock right away.
        QueueDrainCoroutineKt.launchQueueDrain(this);
    }

    public final void enqueueCached(int order, String value, String path) {
        // Bit 33554432 marks a cached request; it lies above every order value in
        // NetworkRequestTask's switches, so the order stays intact in the low bits. count 0 makes
        // the request target the main zone.
        enqueue(path, true, order | 33554432, order, 0, value);
    }

    /**
     * Matches on order, count and path only; type, enabled and value are ignored, so a cached and
     * an uncached request for the same path and zone count as the same. Entries with a null
     * rootPath never match, and any exception during the scan yields false.
     */
    public final boolean isQueued(int order, int count, String path) {
        synchronized (this.cmdQueue) {
            try {
                int size = this.cmdQueue.size();
                for (int index = 0; index < size; index++) {
                    EndpointSetting endpointSetting = this.cmdQueue.get(index);
                    String rootPath = endpointSetting.rootPath;
                    if (rootPath != null && endpointSetting.order == order && Checks.areEqual(rootPath, path) && endpointSetting.count == count) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public final void enqueueUncached(String path, int order, int count, Object value) {
        // Bit 16777216 marks an uncached request; enabled is false, so its reply is reduced to its
        // response_code.
        enqueue(path, false, order | 16777216, order, count, value);
    }

    /**
     * Does not empty the queue; it only sets the two flags read by enqueue and by
     * NetworkRequestTask.
     */
    public final void release(boolean keepRunning) {
        StringBuilder sb = new StringBuilder();
        sb.append("release NetworkProc (");
        sb.append(keepRunning);
        sb.append(')');
        LocationPrefs.checkWarningMessage(sb.toString());
        this.released = true;
        this.keepRunning = keepRunning;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        // Coroutines started on this scope run on the shared Default pool, off the main thread.
        return Dispatchers.getDefault();
    }

    /**
     * Runs one queued request on the calling thread; its result reaches the handler as a Message.
     */
    public final void send(EndpointSetting item) {
        new NetworkRequestTask(item, this).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    // The names DeviceCommander uses.

    public final void sendRequest(String path, boolean enabled, int type, int order, int count, Object value) {
        enqueue(path, enabled, type, order, count, value);
    }

    public final void sendSimpleRequest(int order, String value, String path) {
        enqueueCached(order, value, path);
    }

    public final void cancelAll(boolean keepRunning) {
        release(keepRunning);
    }

    public final boolean hasPendingCommand(int order, int count, String path) {
        return isQueued(order, count, path);
    }

    public final boolean isRequesting(int order, int count, String path) {
        return isQueued(order, count, path);
    }

    /**
     * stop and cancelAll both reduce to release, so neither removes commands already queued.
     */
    public final void stop(boolean keepRunning) {
        release(keepRunning);
    }

    public final CommandClient getSettings() {
        return config;
    }
}
