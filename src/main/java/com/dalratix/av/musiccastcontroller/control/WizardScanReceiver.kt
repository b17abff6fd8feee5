package com.dalratix.av.musiccastcontroller.control

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.reporting.LocationPrefs
import app.rooms.WirelessSetupManager

/**
 * Wi-Fi scan results for the wireless setup below Android 9: while the scan timer runs
 * (connectInProgress), a found setup network is joined (connectToWirelessDirect), with the
 * password when it is a WPA network.
 */
class WizardScanReceiver(private val manager: WirelessSetupManager) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (!manager.connectInProgress || manager.waitingForReconnect || manager.setupState != 0) return
        val results = try {
            manager.wifiManager.scanResults
        } catch (e: SecurityException) {
            // Scan results need the location permission; without it the timer runs out (-3).
            null
        } ?: return
        for (result in results) {
            if (WirelessSetupManager.isSameSsid(result.SSID, "MusicCastSetup")) {
                val withPassword = result.capabilities?.contains("WPA") == true
                LocationPrefs.checkMessage("DeviceWizardManager receiverForScan found $withPassword")
                // The scan timer stops; the two-minute connect timeout takes over.
                manager.connectInProgress = false
                manager.listener?.onConnectingChanged(true)
                WirelessSetupManager.connectToWirelessDirect(manager, withPassword)
                return
            }
        }
    }
}
