/*
 * Holds a required id and an optional action, and is parcelable so Android components can pass it.
 */
package com.zennenix.sdk.core.service.models

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class PushOnlyContent(
    val action: Action?,
    val id: String,
) : Parcelable
