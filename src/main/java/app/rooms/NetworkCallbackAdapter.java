/*
 * Passes network events into the wireless setup flow, with kind choosing one of two behaviours.
 * Kind 0 starts device setup whenever a network becomes available, unregisters the callback when
 * the network is lost, and reports -4 when no network becomes available. Any other kind starts
 * setup only while setupState is 0, passes a lost network to onNetworkAvailable, and does nothing
 * extra when no network is available.
 */
package app.rooms;

import android.net.ConnectivityManager;
import android.net.Network;

public final class NetworkCallbackAdapter extends ConnectivityManager.NetworkCallback {
    public final int kind;
    public final WirelessSetupManager owner;

    public NetworkCallbackAdapter(WirelessSetupManager wirelessSetupManager, int i) {
        this.kind = i;
        this.owner = wirelessSetupManager;
    }

    public final void onAvailable(Network network) {
        int kind = this.kind;
        WirelessSetupManager owner = this.owner;
        switch (kind) {
            case 0: {
                Checks.requireParam(network, "network");
                super.onAvailable(network);
                WirelessSetupManager.beginDeviceSetup(owner);
                return;
            }
            default: {
                Checks.requireParam(network, "network");
                super.onAvailable(network);
                // Once setupState is no longer 0, a later available network does not begin setup a
                // second time.
                if (owner.setupState != 0) {
                    return;
                }
                WirelessSetupManager.beginDeviceSetup(owner);
                return;
            }
        }
    }

    public final void onLost(Network network) {
        int kind = this.kind;
        WirelessSetupManager owner = this.owner;
        switch (kind) {
            case 0: {
                Checks.requireParam(network, "network");
                super.onLost(network);
                owner.unregisterNetworkCallback();
                return;
            }
            default: {
                Checks.requireParam(network, "network");
                super.onLost(network);
                WirelessSetupManager.onNetworkAvailable(owner);
                return;
            }
        }
    }

    public final void onUnavailable() {
        int i = this.kind;
        WirelessSetupManager owner = this.owner;
        switch (i) {
            case 0: {
                super.onUnavailable();
                ConnectionListener listener = owner.listener;
                if (listener != null) {
                    // Reported through onError, which forwards to onWizardFailed. Nothing happens
                    // when no listener is set.
                    listener.onError(-4);
                    return;
                }
                return;
            }
            default: {
                super.onUnavailable();
                return;
            }
        }
    }
}
