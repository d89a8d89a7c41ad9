/*
 * Parcelable model holding an ordered list of components, an id, a sound string and an optional
 * impression link.
 */
package com.zennenix.sdk.core.service.models

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Template(
    val components: List<Component>,
    val id: String,
    val impressionLink: String?,
    val sound: String
) : Parcelable
