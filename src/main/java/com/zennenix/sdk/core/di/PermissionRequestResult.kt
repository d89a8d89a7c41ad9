package com.zennenix.sdk.core.di

/**
 * The outcome of a permission request: which permissions are granted and which are denied.
 */
data class PermissionRequestResult(
    val grantedPermissions: Collection<String>,
    val deniedPermissions: Collection<String>
)
