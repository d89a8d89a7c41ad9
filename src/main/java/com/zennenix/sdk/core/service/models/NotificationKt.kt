@file:JvmName("NotificationKt")

package com.zennenix.sdk.core.service.models

/**
 * A null list and an empty list both mean no template.
 */
fun Notification.hasTemplate(): Boolean {
    return templates != null && !templates.isEmpty()
}

fun Notification.hasPushOnlyContent(): Boolean = pushOnlyContent != null
