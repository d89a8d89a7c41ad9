/*
 * Parcelable result with only a boolean flag, code and message.
 */
package com.zennenix.sdk.core.service.models.responses

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates CREATOR, so this lint check is suppressed.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class BaseResponse(
    val result: Boolean,
    val resultCode: Int,
    val resultMessage: String
) : Parcelable
