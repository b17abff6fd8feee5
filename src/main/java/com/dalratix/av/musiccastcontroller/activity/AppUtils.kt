package com.dalratix.av.musiccastcontroller.activity

import app.reporting.LocationPrefs

/**
 * Small process-wide state of the activity: the Custom Tabs browser chosen by
 * MainActivity.openCustomTab, cached for the life of the process.
 */
object AppUtils {
    /**
     * Package of the browser used for Custom Tabs; null until one is found.
     */
    @JvmStatic
    var customTabsPackageName: String? = null

    @JvmStatic
    fun debugLog(message: String) {
        LocationPrefs.checkMessage(message)
    }
}
