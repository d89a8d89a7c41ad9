package com.zennenix.sdk.core.di

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.service.models.ZennenixWifi
import com.zennenix.sdk.core.service.models.responses.isWifiEventEnabled
import javax.inject.Inject

/**
 * Reports the Wi-Fi networks of the last system scan to the zennenix server.
 */
class WifiScanner {
    @Inject
    lateinit var context: Context

    @Inject
    lateinit var zennenixApiManager: ZennenixClient

    @Inject
    lateinit var zennenixDataManager: ZennenixPreferences

    @Inject
    lateinit var zennenixUtils: DeviceInfo

    private val TAG: String by lazy { WifiScanner::class.java.simpleName }

    init {
        Zennenix.component.inject(this)
    }

    /**
     * Sends nothing until an init answer enabling Wi-Fi events is stored and its wifiEventInterval
     * has passed since the last send. The time is stored only when networks were sent; an empty or
     * unreadable scan is retried on the next call.
     */
    @SuppressLint("MissingPermission")
    fun sendWifiEvents() {
        val initResponse = zennenixDataManager.getInitResponse() ?: return
        if (!initResponse.isWifiEventEnabled()) {
            Log.e(TAG, "Wifi Event is not enabled")
            return
        }
        val now = zennenixUtils.getCurrentTimeMillis()
        if (now - (zennenixDataManager.getWifiRequestTime() ?: 0L) < zennenixUtils.toMillis(initResponse.wifiEventInterval)) return

        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return
        val networks = try {
            wifiManager.scanResults.orEmpty()
        } catch (e: SecurityException) {
            Log.e(TAG, "Wi-Fi scan results need the location permission", e)
            return
        }
        // Results without a BSSID cannot be identified, so they are left out.
        @Suppress("DEPRECATION")
        val devices = networks.filter { it.BSSID != null }.map { ZennenixWifi(it.BSSID, it.SSID ?: "", it.level) }
        if (devices.isEmpty()) return
        zennenixApiManager.sendWifiEvent(devices, wifiManager.isWifiEnabled)
        zennenixDataManager.setWifiRequestTime(now)
    }
}
