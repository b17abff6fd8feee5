/*
 * Handles the outcome of resolving one NsdServiceInfo from an NsdDiscoveryManager's
 * pendingServices queue. Both callbacks remove the head of that queue, clear isResolving and call
 * processQueue again, so services are resolved one after another. A successful resolve that
 * carries a host address adds that address to foundHosts and calls StringUtils.refreshPeers with
 * the manager's context.
 */
package app.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import app.rooms.Checks;

import app.ui.util.UiHelper;

import app.util.StringUtils;

import java.util.ArrayList;

public final class NsdResolveListener implements NsdManager.ResolveListener {
    public final NsdDiscoveryManager manager;
    public final NsdServiceInfo serviceInfo;

    public NsdResolveListener(NsdDiscoveryManager manager, NsdServiceInfo serviceInfo) {
        this.manager = manager;
        this.serviceInfo = serviceInfo;
    }

    @Override
    public final void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        Checks.checkNotNullParameter(serviceInfo, "serviceInfo");
        UiHelper.formatSafely("DNS onResolveFailed serviceInfo=%s,%d", serviceInfo, errorCode);
        NsdDiscoveryManager nsdDiscoveryManager = this.manager;
        // Error code 3 is NsdManager.FAILURE_ALREADY_ACTIVE. In that case the service held by this
        // listener moves to the tail, so it is tried again after the rest. Any other failure drops
        // it for good.
        if (errorCode == 3) {
            // requeue this service at the end and retry after a short pause
            ((ArrayList) nsdDiscoveryManager.pendingServices).remove(0);
            ((ArrayList) nsdDiscoveryManager.pendingServices).add(this.serviceInfo);
            try {
                // Blocks the callback thread for 100 ms before the next resolve; an interrupt is
                // ignored.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        } else {
            ((ArrayList) nsdDiscoveryManager.pendingServices).remove(0);
        }
        // Cleared before processQueue so the next queued service can be started.
        nsdDiscoveryManager.isResolving = false;
        NsdDiscoveryManager.processQueue(nsdDiscoveryManager);
    }

    @Override
    public final void onServiceResolved(NsdServiceInfo serviceInfo) {
        Checks.checkNotNullParameter(serviceInfo, "serviceInfo");
        UiHelper.formatSafely("DNS onServiceResolved serviceInfo=%s", serviceInfo);
        NsdDiscoveryManager nsdDiscoveryManager = this.manager;
        // Without a host or an address nothing is recorded, but the head entry is still removed
        // below.
        if (serviceInfo.getHost() != null && serviceInfo.getHost().getHostAddress() != null) {
            ((ArrayList) nsdDiscoveryManager.foundHosts).add(serviceInfo.getHost().getHostAddress());
            StringUtils.refreshPeers(nsdDiscoveryManager.context);
        }
        ((ArrayList) nsdDiscoveryManager.pendingServices).remove(0);
        nsdDiscoveryManager.isResolving = false;
        NsdDiscoveryManager.processQueue(nsdDiscoveryManager);
    }
}
