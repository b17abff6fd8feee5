package com.dalratix.av.musiccastcontroller.control

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import app.oblanex.CompatHelper
import app.reporting.LocationPrefs
import app.rooms.WirelessSetupManager

/**
 * Wi-Fi state and connection changes for the wireless setup below Android 10 (from 10 on the
 * network callbacks do this). Joining the setup network starts the device setup; in state 2 the
 * next network joined is the phone's way back home; losing the setup network while talking to the
 * device (state 1) is reported like a lost network callback.
 */
class WizardStateReceiver(private val manager: WirelessSetupManager) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                val state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
                manager.lastWifiState = state
                manager.wirelessEnabled = state == WifiManager.WIFI_STATE_ENABLED
            }
            WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                @Suppress("DEPRECATION")
                val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO) ?: return
                @Suppress("DEPRECATION")
                if (info.isConnected) {
                    @Suppress("DEPRECATION")
                    val networkId = manager.wifiManager.connectionInfo?.networkId ?: -1
                    // Each network is handled once, however many broadcasts it sends.
                    if (networkId == manager.lastNetworkId) return
                    manager.lastNetworkId = networkId
                    val ssid = CompatHelper.getSsid(context)
                    LocationPrefs.checkMessage("DeviceWizardManager receiverForStateChange connected $ssid")
                    val onSetupNetwork = WirelessSetupManager.isSameSsid(ssid, "MusicCastSetup")
                    if (manager.setupState == 0 && onSetupNetwork) {
                        WirelessSetupManager.beginDeviceSetup(manager)
                    } else if (manager.setupState == 2 && !onSetupNetwork) {
                        WirelessSetupManager.handleWifiReconnect(manager)
                    }
                } else if (info.state == NetworkInfo.State.DISCONNECTED) {
                    manager.lastNetworkId = -1
                    WirelessSetupManager.onNetworkAvailable(manager)
                }
            }
        }
    }
}
