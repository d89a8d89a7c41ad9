/*
 * Receives the Custom Tabs client when the browser service connects, and a notice when it
 * disconnects.
 */
package com.zennenix.sdk.core.di

import androidx.browser.customtabs.CustomTabsClient

interface ConnectionCallback {
    fun onClientConnected(client: CustomTabsClient)

    fun onClientDisconnected()
}
