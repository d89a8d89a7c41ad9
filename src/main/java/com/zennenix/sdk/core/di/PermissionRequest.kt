package com.zennenix.sdk.core.di

/**
 * Permissions split at request time into those already granted and those still to be requested.
 */
data class PermissionRequest(val granted: List<String>, val denied: List<String>)
