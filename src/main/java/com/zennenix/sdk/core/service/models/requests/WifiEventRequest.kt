/*
 * Bundles a list of ZennenixWifi entries with device state, settings, location and an access token
 * into one immutable request; being Parcelable, it can travel in an Intent or Bundle, and its
 * nullable fields may carry null.
 */
package com.zennenix.sdk.core.service.models.requests

import android.annotation.SuppressLint
import android.os.Parcelable
import com.zennenix.sdk.core.service.models.ZennenixWifi
import com.zennenix.sdk.core.service.models.Location
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class WifiEventRequest(
    val devices: List<ZennenixWifi>,
    val wifiEnabled: Boolean?,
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
