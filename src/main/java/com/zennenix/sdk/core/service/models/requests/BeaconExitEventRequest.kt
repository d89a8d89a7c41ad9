/*
 * Bundles the missingDevices strings with access token, location and optional ctid, ostype and
 * timestamp into an immutable Parcelable value.
 */
package com.zennenix.sdk.core.service.models.requests

import android.os.Parcelable
import com.zennenix.sdk.core.service.models.Location
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BeaconExitEventRequest(
    val accessToken: String,
    val ctid: String?,
    val location: Location,
    val missingDevices: List<String>,
    val ostype: Int?,
    val timestamp: String?
) : Parcelable
