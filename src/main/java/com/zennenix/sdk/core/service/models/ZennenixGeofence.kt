package com.zennenix.sdk.core.service.models

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Represents a Zennenix geofence with various attributes.
 *
 * @property expirationDuration Expiration duration of the geofence.
 * @property id Identifier of the geofence.
 * @property latitude Latitude of the geofence's center.
 * @property loiteringDelay Loitering delay of the geofence.
 * @property longitude Longitude of the geofence's center.
 * @property radius Radius of the geofence, representing the boundary.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class ZennenixGeofence(
    val expirationDuration: Int,
    val id: String,
    val latitude: Double,
    val loiteringDelay: Int,
    val longitude: Double,
    val radius: Int
) : Parcelable
