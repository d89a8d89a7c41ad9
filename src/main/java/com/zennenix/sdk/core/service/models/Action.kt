package com.zennenix.sdk.core.service.models

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Represents an action.
 *
 * @property feedbackValue The value used for feedback purposes.
 * @property type The type of the action.
 * @property value The associated value for the action.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Action(
    val feedbackValue: String,
    val type: String,
    val value: String
) : Parcelable
