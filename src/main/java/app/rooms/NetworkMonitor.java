/*
 * Watches the current network during setup and starts device setup when that network lacks
 * capability 16 and routes through a fixed gateway address. Capabilities and link properties
 * arrive in separate callbacks, so both are cached. While setupState is 0, checkGateway runs after
 * each callback and acts only once both values are present. onAvailable clears the cache so a new
 * network is judged on its own data, and it resumes the flow through handleWifiReconnect when
 * setupState is 2.
 */
package app.rooms;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.os.Build;

import java.net.InetAddress;
import java.util.List;

import app.reporting.LocationPrefs;

public final class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    public NetworkCapabilities capabilities;
    public LinkProperties linkProperties;
    public final WirelessSetupManager owner;

    public NetworkMonitor(WirelessSetupManager wirelessSetupManager) {
        this.owner = wirelessSetupManager;
    }

    public final void checkGateway() {
        // Needs API level 23 or later, wireless enabled on the owner, and both cached values. If
        // any is missing, it waits for the next callback.
        if (Build.VERSION.SDK_INT < 23 || !this.owner.wirelessEnabled || this.capabilities == null || this.linkProperties == null) {
            return;
        }
        NetworkCapabilities networkCapabilities = this.capabilities;
        Checks.requireNonNull(networkCapabilities);
        NetworkCapabilities capabilities = networkCapabilities;
        boolean hasCapability = capabilities.hasCapability(16);
        LinkProperties linkProperties2 = this.linkProperties;
        Checks.requireNonNull(linkProperties2);
        LinkProperties lp = linkProperties2;
        List<RouteInfo> routes = lp.getRoutes();
        Checks.requireValue(routes, "linkProperties!!.routes");

        // Any route whose gateway host address equals the fixed address counts as a match. A route
        // without a gateway yields null and never matches.
        boolean hasGateway = false;
        for (RouteInfo route : routes) {

            InetAddress gw = route.getGateway();
            String hostIP = gw != null ? gw.getHostAddress() : null;
            if (Checks.sameValue(hostIP, "192.168.183.1")) {
                hasGateway = true;
                break;
            }
        }

        LocationPrefs.checkMessage("DeviceWizardManager networkCallbackForConnection checkMcSetup " + hasCapability + "," + hasGateway);


        // Setup starts only when capability 16 is absent, the gateway matched, and setupState is
        // still 0, so callbacks after setup has begun do nothing.
        if (!hasCapability && hasGateway && this.owner.setupState == 0) {
            WirelessSetupManager.beginDeviceSetup(this.owner);
        }
    }

    @Override
    public void onAvailable(Network network) {
        Checks.requireParam(network, "network");
        super.onAvailable(network);
        if (this.owner.setupState == 2) {
            WirelessSetupManager.handleWifiReconnect(this.owner);
        }
        // The cache is cleared after the state-2 check, so values left from the previous network
        // cannot satisfy checkGateway.
        this.capabilities = null;
        this.linkProperties = null;
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Checks.requireParam(network, "network");
        Checks.requireParam(networkCapabilities, "networkCapabilities");
        super.onCapabilitiesChanged(network, networkCapabilities);
        this.capabilities = networkCapabilities;
        if (this.owner.setupState == 0) {
            checkGateway();
        }
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        Checks.requireParam(network, "network");
        Checks.requireParam(linkProperties, "linkProperties");
        super.onLinkPropertiesChanged(network, linkProperties);
        this.linkProperties = linkProperties;
        if (this.owner.setupState == 0) {
            checkGateway();
        }
    }

    @Override
    public void onLost(Network network) {
        Checks.requireParam(network, "network");
        super.onLost(network);
        WirelessSetupManager.onNetworkAvailable(this.owner);
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
    }
}
