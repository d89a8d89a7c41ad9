package com.zennenix.sdk.core.service.models

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the CREATOR that lint checks for; only locationEnabledStatus may be null.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Location(
        val altitude: Double,
        val lastLocationStatus: Int,
        val accuracy: Double,
        val latitude: Double,
        val date: String,
        val longitude: Double,
        val locationEnabledStatus: Boolean?
) : Parcelable
