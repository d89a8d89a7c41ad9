package com.zennenix.sdk.core.service.models

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the CREATOR that lint checks for; only serviceEnabled may be null.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Location(
        val altitude: Double,
        val authorizationStatus: Int,
        val horizontalAccuracy: Double,
        val latitude: Double,
        val locationTimestamp: String,
        val longitude: Double,
        val serviceEnabled: Boolean?
) : Parcelable
