@file:JvmName("InitResponseKt")

package com.zennenix.sdk.core.service.models.responses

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

fun InitResponse.isGeofenceEventEnabled(): Boolean {
    return geofenceEventEnabled ?: true
}

fun InitResponse.isWifiEventEnabled(): Boolean {
    return wifiEventEnabled ?: true
}

fun InitResponse.isBluetoothDeviceEventEnabled(): Boolean {
    return bluetoothDeviceEventEnabled ?: true
}
