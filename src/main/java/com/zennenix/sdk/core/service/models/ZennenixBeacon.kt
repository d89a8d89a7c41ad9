package com.zennenix.sdk.core.service.models

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Represents a Zennenix beacon with various attributes.
 *
 * @property battery Battery level indicator.
 * @property distance Optional distance to the beacon.
 * @property macAddress MAC address of the beacon.
 * @property majorMinor Major Minor values of the beacon.
 * @property name Optional name of the beacon.
 * @property proximity Proximity of the beacon.
 * @property rssi Received Signal Strength Indicator.
 * @property txPower Optional transmission power.
 * @property uuid Optional UUID of the beacon.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class ZennenixBeacon(
    val battery: Double?,
    val distance: Double?,
    val macAddress: String?,
    val majorMinor: String,
    val name: String?,
    val proximity: String,
    val rssi: Int,
    val txPower: Int?,
    val uuid: String?
) : Parcelable
