/*
 * Carries one beacon event report as an immutable Parcelable value: the reported beacons, plus
 * access token, location and device and app state fields.
 */
package com.zennenix.sdk.core.service.models.requests

import android.os.Parcelable
import com.zennenix.sdk.core.service.models.ZennenixBeacon
import com.zennenix.sdk.core.service.models.Location
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BeaconEventRequest(
    val devices: List<ZennenixBeacon>,
    val adsEnabled: Boolean,
    val accessToken: String,
    val applicationState: String,
    val batteryLevel: Double?,
    val batteryState: String?,
    val ctid: String?,
    val idfa: String,
    val location: Location,
    val networkStatus: String?,
    val notificationsEnabled: Boolean,
    val powerMode: Boolean?,
    val rat: String?,
    val remoteNotificationsRegistered: Boolean?,
    val timestamp: String?
) : Parcelable
