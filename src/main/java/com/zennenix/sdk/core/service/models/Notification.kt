/*
 * Parcelable notification data whose image, templates and push-only content may be null, plus
 * extension checks telling whether templates or push-only content are present.
 */
package com.zennenix.sdk.core.service.models

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Notification(
    val delay: Double,
    val id: Int,
    val image: Image?,
    val pushOnlyContent: PushOnlyContent?,
    val sound: String,
    val templates: List<Template>?,
    val text: String,
    val threadId: String?,
    val title: String?,
    val transactionId: String
) : Parcelable

/**
 * A null list and an empty list both count as having no template.
 */
fun Notification.hasTemplate(): Boolean {
    return templates != null && !templates.isEmpty()
}

fun Notification.hasPushOnlyContent(): Boolean = pushOnlyContent != null
