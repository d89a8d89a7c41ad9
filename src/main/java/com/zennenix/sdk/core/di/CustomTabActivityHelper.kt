/*
 * Binds an activity to the device's Custom Tabs service and opens URLs in a Custom Tab. bind
 * starts the connection, which calls back into onClientConnected to store and warm up the client,
 * or into onClientDisconnected to clear it. unbind releases the binding and clears all state.
 * launchUrl needs no binding and passes the URI to a fallback callback when no Custom Tabs package
 * is found.
 */
package com.zennenix.sdk.core.di

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

class CustomTabActivityHelper : ConnectionCallback {
    interface CustomTabCallback {
        fun onFallback(activity: Activity, uri: Uri)
    }

    private var client: CustomTabsClient? = null
    private var session: CustomTabsSession? = null
    private var listener: ConnectionListener? = null
    private var connection: CustomTabsServiceConnection? = null

    fun bind(activity: Activity) {
        // An existing connection, connected or not yet, makes this a no-op, so repeated calls never
        // open a second one.
        if (connection != null) return

        // With no Custom Tabs package installed, nothing is bound and connection stays null, so a
        // later call tries again.
        val customTabsPackage = CustomTabsHelper.findCustomTabsPackage(activity) ?: return

        // The connection holds this helper only weakly, so it does not keep it alive.
        connection = CallbackServiceConnection(this).also { CustomTabsClient.bindCustomTabsService(activity, customTabsPackage, it) }
    }

    fun unbind (activity: Activity) {
        if (connection == null) return

        activity.unbindService(connection!!)
        client = null
        session = null
        connection = null
    }

    override fun onClientConnected(client: CustomTabsClient) {
        this.client = client
        // warmup is called with flags 0 to start the browser ahead of a launch.
        this.client!!.warmup(0L)
        listener?.onConnected()
    }

    override fun onClientDisconnected() {
        client = null
        // Clearing connection lets a later bind reconnect.
        connection = null
        listener?.onDisconnected()
    }

    companion object CustomTabOpenerHelper {
        fun launchUrl(activity: Activity, customTabsIntent: CustomTabsIntent, uri: Uri, callback: CustomTabCallback?) {
            val packageName = CustomTabsHelper.findCustomTabsPackage(activity)

            if (packageName == null) {
                callback?.onFallback(activity, uri)
                return
            }

            // Play Store links are not pinned to the custom tabs package
            if (!uri.toString().contains("play.google.com")) {
                customTabsIntent.intent.setPackage(packageName)
            }

            // The assignment replaces any flags already on the intent rather than adding to them.
            customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

            customTabsIntent.launchUrl(activity, uri)
        }
    }

    interface ConnectionListener {
        fun onConnected()

        fun onDisconnected()
    }
}
