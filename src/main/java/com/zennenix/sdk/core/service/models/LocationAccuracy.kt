/*
 * Holds a horizontal accuracy and two location request intervals as a Parcelable value written and
 * read through Parcelize.
 */
package com.zennenix.sdk.core.service.models

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class LocationAccuracy(
    val horizontalAccuracy: Double,
    val locationFastestInterval: Double,
    val locationRequestInterval: Double
) : Parcelable
