package com.zennenix.sdk.core.di

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel

/**
 * Holds PermissionActivity's result channel, so it outlives a recreated activity.
 */
class PermissionViewModel : ViewModel() {
    // Unlimited, so offer never drops a result while the receiver is busy.
    val channel = Channel<PermissionRequestResult>(Channel.UNLIMITED)
}
