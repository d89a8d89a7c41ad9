package com.zennenix.sdk.core.di

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zennenix.sdk.core.ui.permission.PermissionActivity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class PermissionLauncher private constructor() {

    companion object {
        fun create() = PermissionLauncher()
    }

    /**
     * Starts the transparent PermissionActivity; the result completes with that activity once it
     * has been created.
     */
    fun launchPermissionRequest(context: Context): Deferred<PermissionSession> {
        val result = CompletableDeferred<PermissionSession>()
        // Registered before the start, so the new activity finds it in onPostCreate.
        PermissionActivity.registerPending(result)
        val intent = Intent(context, PermissionActivity::class.java)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return result
    }
}
