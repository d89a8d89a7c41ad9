/*
 * Pairs an integer status with a ZennenixGeofence, and is parcelable so the pair can be passed
 * between Android components.
 */
package com.zennenix.sdk.core.service.models

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class SuperGeofence(
    val status: Int,
    val zennenixGeofence: ZennenixGeofence
): Parcelable
{
}
