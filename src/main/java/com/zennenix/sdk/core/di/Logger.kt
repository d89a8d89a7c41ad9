/*
 * Sends messages to Android's log at debug level.
 */
package com.zennenix.sdk.core.di

import android.util.Log

/**
 * Debug log.
 */
fun D(tag: String, message: String) {
    Log.d(tag, message)
}
