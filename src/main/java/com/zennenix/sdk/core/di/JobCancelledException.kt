package com.zennenix.sdk.core.di

import kotlinx.coroutines.CancellationException

/**
 * Cancels a permission session's wait without finishing its requester.
 */
class JobCancelledException(message: String? = null) : CancellationException(message)
