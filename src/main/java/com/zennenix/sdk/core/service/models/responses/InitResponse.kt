/*
 * Carries the init reply's settings as one Parcelable data class, so the whole object can be
 * passed between Android components through a Bundle or Intent. The extension functions below read
 * its nullable fields and return plain Booleans, so callers need no null checks of their own.
 */
package com.zennenix.sdk.core.service.models.responses

import android.annotation.SuppressLint
import android.os.Parcelable
import com.zennenix.sdk.core.service.models.ZennenixGeofence
import com.zennenix.sdk.core.service.models.InitConditions
import com.zennenix.sdk.core.service.models.LocationAccuracy
import com.zennenix.sdk.core.service.models.Notification
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize supplies the CREATOR that Parcelable needs, but lint looks for one written in source,
 * so its warning is silenced here.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class InitResponse(
    val accessToken: String,
    val backgroundBeaconBetweenScanPeriod: Double,
    val backgroundBeaconScanPeriod: Double,
    val beaconEventEnabled: Boolean?,
    val beaconEventInterval: Double,
    val beaconExitInterval: Double,
    val bluetoothDeviceEventEnabled: Boolean?,
    val bundleListEnabled: Boolean,
    val foregroundBeaconBetweenScanPeriod: Double,
    val foregroundBeaconScanPeriod: Double,
    val geofenceEventEnabled: Boolean?,
    val geofenceList: List<ZennenixGeofence>,
    val initConditions: InitConditions,
    val locationAccuracy: LocationAccuracy,
    val notification: Notification?,
    val offlineModeEnabled: Boolean,
    val result: Boolean,
    val resultCode: Int,
    val resultMessage: String,
    val subdomain: String,
    val UUIDList: List<String>,
    val versionMessage: String?,
    val wifiEventEnabled: Boolean?,
    val wifiEventInterval: Double
) : Parcelable

/**
 * Null and empty lists both give false, since a null comparison with true fails.
 */
fun InitResponse.hasGeofenceList(): Boolean {
    return geofenceList?.isNotEmpty() == true
}

/**
 * Each event flag defaults to enabled when the response leaves it null, so a missing field never
 * disables an event type.
 */
fun InitResponse.isBeaconEventEnabled(): Boolean {
    return beaconEventEnabled ?: true
}

/**
 * For example, geofenceEventEnabled of null gives true and of false gives false.
 */
fun InitResponse.isGeofenceEventEnabled(): Boolean {
    return geofenceEventEnabled ?: true
}

fun InitResponse.isWifiEventEnabled(): Boolean {
    return wifiEventEnabled ?: true
}

/**
 * Only an explicit false turns Bluetooth device events off.
 */
fun InitResponse.isBluetoothDeviceEventEnabled(): Boolean {
    return bluetoothDeviceEventEnabled ?: true
}
