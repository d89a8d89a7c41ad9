/*
 * Bound service that gives every client one shared, empty Binder from its companion object.
 */
package com.zennenix.sdk.core.di

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

class DummyService : Service() {
    override fun onBind(intent: Intent): IBinder? = binder

    companion object {
        private val binder = Binder()
    }
}
