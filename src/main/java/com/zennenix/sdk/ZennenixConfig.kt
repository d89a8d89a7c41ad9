package com.zennenix.sdk

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 *
 * Configuration entity for the Zennenix SDK.
 *
 * [adsEnabled] boolean flag for Zennenix ads.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class ZennenixConfig(var adsEnabled: Boolean? = true) : Parcelable
