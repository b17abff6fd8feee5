package start;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import java.net.InetAddress;
import java.util.ArrayList;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The host's part: the phone is on the home Wi-Fi, as Android reports it to an app. Robolectric leaves Wi-Fi, DHCP
 * and connectivity empty; this fills them in with addresses on this machine: the phone 127.0.0.10, the router
 * 127.0.0.254, netmask 255.0.0.0 (the stand-in devices 127.0.0.1 / 127.0.0.2 are on the same network); plug lets
 * the phone join a new device's own access point and come back.
 * Used by StartApp (the start command) and StandIns (tests).
 */
public final class HomeNetwork {
    public static final String PHONE = "127.0.0.10", GATEWAY = "127.0.0.254", NETMASK = "255.0.0.0", SSID = "HomeNet";
    static final int HOME_ID = 100;

    private HomeNetwork() { }

    /** Wi-Fi on and connected, DHCP lease, active network = Wi-Fi with its capabilities and link properties. */
    public static void connect(Context app) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo si = Shadows.shadowOf(info);
        si.setInetAddress(InetAddress.getByName(PHONE));
        si.setSSID(SSID);
        si.setBSSID("a0:b0:c0:00:00:fe");
        si.setMacAddress("a0:b0:c0:00:00:10");
        si.setRssi(-50);
        si.setLinkSpeed(433);
        si.setFrequency(5180);
        si.setNetworkId(1);
        si.setSupplicantState(SupplicantState.COMPLETED);

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ShadowWifiManager sw = Shadows.shadowOf(wifi);
        wifi.setWifiEnabled(true);
        sw.setConnectionInfo(info);
        lease(app, GATEWAY);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager sc = Shadows.shadowOf(cm);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Network net = ShadowNetwork.newInstance(HOME_ID);
        sc.clearAllNetworks();
        sc.addNetwork(net, ni);
        sc.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        sc.setActiveNetworkInfo(ni);
        sc.setDefaultNetworkActive(true);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        ShadowNetworkCapabilities scaps = Shadows.shadowOf(caps);
        scaps.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        scaps.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        scaps.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        scaps.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        sc.setNetworkCapabilities(net, caps);
        LinkProperties lp = new LinkProperties();
        lp.setInterfaceName("wlan0");
        lp.addLinkAddress(new LinkAddress(InetAddress.getByName(PHONE), 8));
        lp.addRoute(new RouteInfo(new LinkAddress(InetAddress.getByName("0.0.0.0"), 0), InetAddress.getByName(GATEWAY), "wlan0"));
        lp.addDnsServer(InetAddress.getByName(GATEWAY));
        sc.setLinkProperties(net, lp);

        // the system's sticky broadcasts of the Wi-Fi state, as a receiver registered later gets them on a phone
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED)
                .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ni)
                .putExtra(WifiManager.EXTRA_BSSID, info.getBSSID())
                .putExtra(WifiManager.EXTRA_WIFI_INFO, info));
    }

    /** The DHCP lease of the network the phone's Wi-Fi is on, with its gateway. */
    static void lease(Context app, String gateway) throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = dhcpInt(PHONE);
        dhcp.gateway = dhcpInt(gateway);
        dhcp.netmask = dhcpInt(NETMASK);
        dhcp.dns1 = dhcpInt(gateway);
        dhcp.serverAddress = dhcpInt(gateway);
        dhcp.leaseDuration = 86400;
        Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /**
     * The user plugs in a spare stand-in device. While the app's setup wizard waits for a new device's own network (its
     * network callbacks are registered) and no device lets new ones join, the device opens its access point and the
     * phone joins it: the lease's gateway is the device's address, and the app's callbacks hear onAvailable. When the
     * device has taken the Wi-Fi settings and closed it, the phone is back home: the home lease, onLost and the home
     * network's onAvailable.
     */
    public static void plug(Context app, String address) throws Exception {
        ShadowConnectivityManager sc = Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        Network setup = ShadowNetwork.newInstance(HOME_ID + 1), home = ShadowNetwork.newInstance(HOME_ID);
        Handler main = new Handler(Looper.getMainLooper());
        Runnable back = () -> main.post(() -> {
            try {
                lease(app, GATEWAY);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            for (ConnectivityManager.NetworkCallback c : new ArrayList<>(sc.getNetworkCallbacks())) c.onLost(setup);
            for (ConnectivityManager.NetworkCallback c : new ArrayList<>(sc.getNetworkCallbacks())) c.onAvailable(home);
        });
        if (!stubs.device.DeviceStandIn.plug(address, sc.getNetworkCallbacks().isEmpty() ? null : back)) return;
        lease(app, address);
        for (ConnectivityManager.NetworkCallback c : new ArrayList<>(sc.getNetworkCallbacks())) c.onAvailable(setup);
    }

    /** DhcpInfo keeps an address as an int with the first octet in the low byte. */
    static int dhcpInt(String address) throws Exception {
        byte[] b = InetAddress.getByName(address).getAddress();
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }
}
