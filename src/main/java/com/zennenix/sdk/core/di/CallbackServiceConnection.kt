/*
 * Forwards Custom Tabs service connect and disconnect events to a ConnectionCallback held through
 * a weak reference, so events arriving after the callback has been garbage collected are dropped.
 */
package com.zennenix.sdk.core.di

import android.content.ComponentName
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import java.lang.ref.WeakReference

class CallbackServiceConnection(connectionCallback: ConnectionCallback) : CustomTabsServiceConnection() {
    private val callbackRef = WeakReference(connectionCallback)

    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        callbackRef.get()?.onClientConnected(client)
    }

    override fun onServiceDisconnected(name: ComponentName) {
        callbackRef.get()?.onClientDisconnected()
    }
}
