/*
 * Receives Android NSD discovery callbacks for one NsdDiscoveryManager and passes each event's
 * text to UiHelper.formatSafely. Only onServiceFound changes state: it appends the found service
 * to the manager's pendingServices list and then calls NsdDiscoveryManager.processQueue.
 * NsdResolveListener uses the same list and the same call after each resolve attempt. Start and
 * stop failures and lost services are only logged and never touch the queue.
 */
package app.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import app.rooms.Checks;

import app.ui.util.UiHelper;

import java.util.ArrayList;

public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
    /**
     * Owner of the pendingServices list this listener appends to; set once in the constructor.
     */
    public final NsdDiscoveryManager manager;

    public NsdDiscoveryListener(NsdDiscoveryManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Checks.checkNotNullParameter(serviceType, "serviceType");
        UiHelper.formatSafely("DNS onStartDiscoveryFailed serviceType=%s, errorCode=%d", serviceType, errorCode);
    }

    @Override
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
        Checks.checkNotNullParameter(serviceType, "serviceType");
        UiHelper.formatSafely("DNS onStopDiscoveryFailed serviceType=%s, errorCode=%d", serviceType, errorCode);
    }

    @Override
    public final void onDiscoveryStarted(String serviceType) {
        Checks.checkNotNullParameter(serviceType, "serviceType");
        UiHelper.formatSafely("DNS onDiscoveryStarted serviceType=%s", serviceType);
    }

    @Override
    public final void onDiscoveryStopped(String serviceType) {
        Checks.checkNotNullParameter(serviceType, "serviceType");
        UiHelper.formatSafely("DNS onDiscoveryStopped serviceType=%s", serviceType);
    }

    @Override
    public final void onServiceFound(NsdServiceInfo serviceInfo) {
        Checks.checkNotNullParameter(serviceInfo, "serviceInfo");
        UiHelper.formatSafely("DNS onServiceFound serviceInfo=%s", serviceInfo);
        ((ArrayList) this.manager.pendingServices).add(serviceInfo);
        // Runs after the append so the queue step sees the new entry. Duplicates are not filtered,
        // so a service reported twice is queued twice.
        NsdDiscoveryManager.processQueue(this.manager);
    }

    @Override
    public final void onServiceLost(NsdServiceInfo serviceInfo) {
        Checks.checkNotNullParameter(serviceInfo, "serviceInfo");
        UiHelper.formatSafely("DNS onServiceLost serviceInfo=%s", serviceInfo);
    }
}
