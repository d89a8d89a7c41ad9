/*
 * Parcelable response carrying geofences, an optional notification and the result fields, with an
 * extension that checks for geofences.
 */
package com.zennenix.sdk.core.service.models.responses

import android.annotation.SuppressLint
import android.os.Parcelable

import com.zennenix.sdk.core.service.models.ZennenixGeofence
import com.zennenix.sdk.core.service.models.Notification

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class GeofenceEventResponse(
    val geofenceList: List<ZennenixGeofence>,
    val notification: Notification?,
    val result: Boolean,
    val resultCode: Int,
    val resultMessage: String
) : Parcelable

/**
 * Returns false for an empty list; the list type is non-null, so no null check is needed.
 */
fun GeofenceEventResponse.hasGeofenceList(): Boolean {
    return geofenceList.isNotEmpty()
}
