package app.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.ArrayList;

/**
 * State of one DNS-SD (mDNS) search run by {@link SsdpDiscoveryThread}. Found services are queued in
 * {@link #pendingServices} and resolved one at a time (NsdManager refuses a second concurrent
 * resolve); each resolved host address is added to {@link #foundHosts}.
 *
 * <p>The lists are typed {@code Object} because the thread hands in its own lists and reads them
 * back after the search.
 */
public final class NsdDiscoveryManager {
    /** The service type searched for, e.g. "_http._tcp.". */
    public String serviceType;
    /** The system NsdManager. */
    public Object nsdService;
    /** ArrayList of NsdServiceInfo waiting to be resolved; the head is the one being resolved. */
    public Object pendingServices = new ArrayList<>();
    /** ArrayList of String: the host addresses resolved so far. */
    public Object foundHosts = new ArrayList<>();
    /** The NsdDiscoveryListener registered with the NsdManager. */
    public Object discoveryListener;
    /** True while the discovery runs; queued services are resolved only then. */
    public boolean isDiscovering;
    /** True while a resolve is running. */
    public boolean isResolving;
    public Context context;

    /**
     * Starts resolving the head of pendingServices unless a resolve is running, the queue is empty
     * or the discovery has stopped.
     */
    @SuppressWarnings("rawtypes")
    public static void processQueue(NsdDiscoveryManager manager) {
        NsdServiceInfo next;
        synchronized (manager) {
            ArrayList pending = (ArrayList) manager.pendingServices;
            if (manager.isResolving || !manager.isDiscovering || pending == null || pending.isEmpty()) {
                return;
            }
            next = (NsdServiceInfo) pending.get(0);
            manager.isResolving = true;
        }
        try {
            ((NsdManager) manager.nsdService).resolveService(next, new NsdResolveListener(manager, next));
        } catch (RuntimeException e) {
            // The resolve could not start: drop the entry and go on with the next one.
            synchronized (manager) {
                ((ArrayList) manager.pendingServices).remove(0);
                manager.isResolving = false;
            }
            processQueue(manager);
        }
    }
}
