package com.zennenix.sdk.core.di

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.service.models.Carrier
import com.zennenix.sdk.core.service.models.Location
import com.zennenix.sdk.core.service.models.Notification
import com.zennenix.sdk.core.service.models.ZennenixBeacon
import com.zennenix.sdk.core.service.models.ZennenixBluetoothDevice
import com.zennenix.sdk.core.service.models.ZennenixWifi
import com.zennenix.sdk.core.service.models.requests.BeaconEventRequest
import com.zennenix.sdk.core.service.models.requests.BeaconExitEventRequest
import com.zennenix.sdk.core.service.models.requests.BluetoothDeviceEventRequest
import com.zennenix.sdk.core.service.models.requests.GeofenceEventRequest
import com.zennenix.sdk.core.service.models.requests.InitRequest
import com.zennenix.sdk.core.service.models.requests.UserInteractionRequest
import com.zennenix.sdk.core.service.models.requests.WifiEventRequest
import com.zennenix.sdk.core.service.models.responses.hasGeofenceList
import com.zennenix.sdk.core.service.models.responses.isBluetoothDeviceEventEnabled
import dagger.Lazy
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Sends init and event requests to the zennenix server and applies its answers. Every send runs in
 * its own coroutine on Dispatchers.IO, so callers return at once; failed or refused answers are
 * logged and change nothing stored. Events are sent only once an init answer gave an access token.
 */
class ZennenixClient(private val zennenixApiService: ZennenixApi) {

    private val TAG: String by lazy { ZennenixClient::class.java.simpleName }

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var zennenixUtils: DeviceInfo

    @Inject
    lateinit var zennenixDataManager: ZennenixPreferences

    @Inject
    lateinit var zennenixLocationManager: ZennenixLocationManager

    @Inject
    lateinit var zennenixNotificationManager: NotificationHelper

    @Inject
    lateinit var zennenixGeofenceManager: GeofenceManager

    /** Lazy, because BeaconScanner is itself injected with this client. */
    @Inject
    lateinit var zennenixCoreManager: Lazy<BeaconScanner>

    /** Lazy, because WifiScanner is itself injected with this client. */
    @Inject
    lateinit var zennenixWifiManager: Lazy<WifiScanner>

    init {
        Zennenix.component.inject(this)
    }

    /**
     * Posts the stored settings and the device state, stores the answer and applies it: geofences,
     * location updates, beacon monitoring, Wi-Fi events and an answered notification.
     */
    fun sendInitEvents() = send("init") {
        // The init request itself carries no token; the answer gives one.
        val device = snapshot(accessToken = "")
        val request = InitRequest(
            adsEnabled = device.adsEnabled,
            appKey = zennenixDataManager.getAppKey(),
            applicationState = device.applicationState,
            appName = context.applicationInfo.loadLabel(context.packageManager).toString(),
            appVersion = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull(),
            batteryLevel = device.batteryLevel,
            batteryState = device.batteryState,
            bluetoothEnabled = zennenixUtils.isBluetoothEnabled,
            bundle = context.packageName,
            bundleList = if (zennenixDataManager.getInitResponse()?.bundleListEnabled == true) installedPackages() else null,
            carrier = carrier(),
            ctid = device.ctid,
            handsetBrand = Build.MANUFACTURER,
            handsetModel = Build.MODEL,
            handsetOS = Build.VERSION.RELEASE,
            idfa = device.idfa,
            idfb = null,
            integrationId = zennenixDataManager.getIntegrationId(),
            language = zennenixUtils.getDefaultLocale(),
            location = device.location,
            networkStatus = device.networkStatus,
            notificationsEnabled = device.notificationsEnabled,
            optionalKey = zennenixDataManager.getOptionalKey(),
            ostype = OS_TYPE_ANDROID,
            powerMode = device.powerMode,
            pushToken = zennenixDataManager.getPushToken(),
            rat = device.rat,
            remoteNotificationsRegistered = device.remoteNotificationsRegistered,
            resolution = context.resources.displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" },
            sdkVersion = SDK_VERSION,
            sdkVersionCode = SDK_VERSION_CODE,
            timestamp = device.timestamp,
            uuid = zennenixDataManager.getSubscriberUuid()
        )
        val answer = zennenixApiService.init(request).accepted("init") { it.result } ?: return@send
        zennenixDataManager.run {
            setInitResponse(answer)
            // A flag is cleared only if the value it marks is still the one just sent.
            if (getIntegrationId() == request.integrationId) setIntegrationIdChanged(false)
            if (getOptionalKey() == request.optionalKey) setOptionalKeyChanged(false)
            if (getPushToken() == request.pushToken) setPushTokenChanged(false)
            setAdvertisingId(request.idfa)
            setUserLocale(request.language)
        }
        withContext(Dispatchers.Main) {
            // Each step is independent, so one failing does not keep the others from running.
            safely("geofences") { zennenixGeofenceManager.updateGeofences(answer.geofenceList.orEmpty().toMutableList()) }
            safely("location updates") { zennenixLocationManager.checkSettingsAndStartUpdates() }
            safely("beacon monitoring") { Zennenix.startBeaconMonitoring() }
            safely("wifi events") { zennenixWifiManager.get().sendWifiEvents() }
            safely("notification") { answer.notification?.let { zennenixNotificationManager.showNotification(context, it) } }
        }
    }

    fun sendBeaconEvent(beacons: List<ZennenixBeacon>) = sendEvent("beacon event") { d ->
        val request = BeaconEventRequest(beacons, d.adsEnabled, d.accessToken, d.applicationState, d.batteryLevel,
            d.batteryState, d.ctid, d.idfa, d.location, d.networkStatus, d.notificationsEnabled, d.powerMode, d.rat,
            d.remoteNotificationsRegistered, d.timestamp)
        show(zennenixApiService.sendBeaconEvent(request).accepted("beacon event") { it.result }?.notification)
    }

    /** [missingDevices] are the keys of the beacons no longer seen. */
    fun sendBeaconExitEvent(missingDevices: List<String>) = sendEvent("beacon exit event") { d ->
        val request = BeaconExitEventRequest(d.accessToken, d.ctid, d.location, missingDevices, OS_TYPE_ANDROID, d.timestamp)
        zennenixApiService.sendBeaconExitEvent(request).accepted("beacon exit event") { it.result }
    }

    /** Sent only while the stored init answer enables Bluetooth device events. */
    fun sendBluetoothDeviceEvent(devices: List<ZennenixBluetoothDevice>) = sendEvent("bluetooth device event") { d ->
        if (zennenixDataManager.getInitResponse()?.isBluetoothDeviceEventEnabled() != true) return@sendEvent
        val request = BluetoothDeviceEventRequest(devices, d.adsEnabled, d.accessToken, d.applicationState, d.batteryLevel,
            d.batteryState, d.ctid, d.idfa, d.location, d.networkStatus, d.notificationsEnabled, d.powerMode, d.rat,
            d.remoteNotificationsRegistered, d.timestamp)
        show(zennenixApiService.sendBluetoothDeviceEvent(request).accepted("bluetooth device event") { it.result }?.notification)
    }

    fun sendWifiEvent(devices: List<ZennenixWifi>, wifiEnabled: Boolean?) = sendEvent("wifi event") { d ->
        val request = WifiEventRequest(devices, wifiEnabled, d.adsEnabled, d.accessToken, d.applicationState, d.batteryLevel,
            d.batteryState, d.ctid, d.idfa, d.location, d.networkStatus, d.notificationsEnabled, d.powerMode, d.rat,
            d.remoteNotificationsRegistered, d.timestamp)
        show(zennenixApiService.sendWifiEvent(request).accepted("wifi event") { it.result }?.notification)
    }

    /**
     * [geofences] are the ids that made the [type] transition at [location]; the answer may bring a
     * new geofence list to monitor.
     */
    fun sendGeofenceEvent(geofences: List<String>, type: String?, location: Location) = sendEvent("geofence event") { d ->
        val request = GeofenceEventRequest(zennenixUtils.isBluetoothEnabled, geofences, location, type, d.adsEnabled,
            d.accessToken, d.applicationState, d.batteryLevel, d.batteryState, d.ctid, d.idfa, d.location,
            d.networkStatus, d.notificationsEnabled, d.powerMode, d.rat, d.remoteNotificationsRegistered, d.timestamp)
        val answer = zennenixApiService.sendGeofenceEvent(request).accepted("geofence event") { it.result } ?: return@sendEvent
        if (answer.hasGeofenceList()) withContext(Dispatchers.Main) {
            safely("geofences") { zennenixGeofenceManager.updateGeofences(answer.geofenceList.toMutableList()) }
        }
        show(answer.notification)
    }

    fun sendUserInteraction(
        transactionId: String, interactionType: String, actionType: String?, actionValue: String?,
        pushOnlyContentId: String?, templateId: String?, componentId: Int?, feedbackValue: String?
    ) = sendEvent("user interaction") { d ->
        val request = UserInteractionRequest(d.accessToken, actionType, actionValue, componentId, d.ctid, feedbackValue,
            interactionType, pushOnlyContentId, templateId, d.timestamp, transactionId)
        zennenixApiService.sendUserInteraction(request).accepted("user interaction") { it.result }
    }

    //region Helpers

    /** Device and settings fields shared by the requests. */
    private class DeviceSnapshot(
        val adsEnabled: Boolean, val accessToken: String, val applicationState: String, val batteryLevel: Double?,
        val batteryState: String?, val ctid: String, val idfa: String, val location: Location,
        val networkStatus: String?, val notificationsEnabled: Boolean, val powerMode: Boolean?, val rat: String?,
        val remoteNotificationsRegistered: Boolean, val timestamp: String
    )

    private fun send(name: String, block: suspend () -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                block()
            } catch (e: Exception) {
                Log.e(TAG, "$name failed", e)
            }
        }
    }

    private fun sendEvent(name: String, block: suspend (DeviceSnapshot) -> Unit) = send(name) {
        val accessToken = zennenixDataManager.getInitResponse()?.accessToken
        if (accessToken.isNullOrEmpty()) {
            Log.e(TAG, "$name not sent: no access token, init has not succeeded yet")
        } else {
            block(snapshot(accessToken))
        }
    }

    /** The body of a successful answer whose result is true, or null after logging why not. */
    private inline fun <T> Response<T>.accepted(name: String, result: (T) -> Boolean): T? {
        val body = body()
        if (isSuccessful && body != null && result(body)) return body
        Log.e(TAG, "$name refused: HTTP ${code()} ${body ?: errorBody()?.string()}")
        return null
    }

    private inline fun safely(name: String, step: () -> Unit) {
        try {
            step()
        } catch (e: Exception) {
            Log.e(TAG, "Applying $name failed", e)
        }
    }

    private suspend fun show(notification: Notification?) {
        notification ?: return
        withContext(Dispatchers.Main) {
            safely("notification") { zennenixNotificationManager.showNotification(context, notification) }
        }
    }

    private fun snapshot(accessToken: String): DeviceSnapshot {
        // The battery broadcast is sticky, so registering no receiver just reads its last value.
        val battery = runCatching { context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) }.getOrNull()
        val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        val batteryState = when (battery?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "charging"
            BatteryManager.BATTERY_STATUS_FULL -> "full"
            BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "unplugged"
            null -> null
            else -> "unknown"
        }
        val process = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }
        val appState = if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            DeviceInfo.AppState.FOREGROUND else DeviceInfo.AppState.BACKGROUND
        return DeviceSnapshot(
            adsEnabled = zennenixDataManager.isAppAdsEnabled(),
            accessToken = accessToken,
            applicationState = appState.name,
            batteryLevel = if (level >= 0 && scale > 0) level.toDouble() / scale else null,
            batteryState = batteryState,
            ctid = UUID.randomUUID().toString(),
            idfa = zennenixUtils.getAdvertisingId(),
            location = zennenixLocationManager.lastLocation,
            networkStatus = networkStatus(),
            notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled(),
            powerMode = (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isPowerSaveMode,
            rat = radioAccessTechnology(),
            remoteNotificationsRegistered = zennenixDataManager.getPushToken().isNotEmpty(),
            timestamp = zennenixUtils.formatDate(zennenixUtils.getCurrentTimeMillis())
        )
    }

    /** "wifi", "cellular", "other", "offline", or null without the network state permission. */
    @Suppress("DEPRECATION")
    private fun networkStatus(): String? = runCatching {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        when (connectivity.activeNetworkInfo?.takeIf { it.isConnected }?.type) {
            ConnectivityManager.TYPE_WIFI -> "wifi"
            ConnectivityManager.TYPE_MOBILE -> "cellular"
            null -> "offline"
            else -> "other"
        }
    }.getOrNull()

    /** The generation of the mobile data network, or null when unknown or not permitted. */
    private fun radioAccessTechnology(): String? = runCatching {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        when (telephony.dataNetworkType) {
            TelephonyManager.NETWORK_TYPE_UNKNOWN -> null
            TelephonyManager.NETWORK_TYPE_NR -> "5G"
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "4G"
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_GSM -> "2G"
            else -> "3G"
        }
    }.getOrNull()

    /** From the SIM operator, whose first three digits are the country code; null without a SIM. */
    private fun carrier(): Carrier? = runCatching {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        telephony.simOperator?.takeIf { it.length > 3 }?.let { Carrier(it.substring(0, 3), it.substring(3), telephony.simOperatorName.orEmpty()) }
    }.getOrNull()

    private fun installedPackages(): String? = runCatching {
        context.packageManager.getInstalledApplications(0).joinToString(",") { it.packageName }
    }.getOrNull()

    //endregion

    private companion object {
        const val OS_TYPE_ANDROID = 2
        const val SDK_VERSION = "4.0.5"
        const val SDK_VERSION_CODE = 405
    }
}
