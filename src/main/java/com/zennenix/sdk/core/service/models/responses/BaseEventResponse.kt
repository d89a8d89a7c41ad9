/*
 * Parcelable value holding a boolean result, numeric code, message and a notification that may be
 * null, so it can pass through a Bundle.
 */
package com.zennenix.sdk.core.service.models.responses

import android.annotation.SuppressLint
import android.os.Parcelable

import com.zennenix.sdk.core.service.models.Notification

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class BaseEventResponse(
    val notification: Notification?,
    val result: Boolean,
    val resultCode: Int,
    val resultMessage: String
) : Parcelable
