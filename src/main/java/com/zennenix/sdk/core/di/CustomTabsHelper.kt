package com.zennenix.sdk.core.di

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient

object CustomTabsHelper {

    /**
     * The package to open Custom Tabs in: the default browser if it supports them, else the first
     * other browser that does, else null.
     */
    fun findCustomTabsPackage(context: Context): String? {
        val browsers = context.packageManager
            .queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0)
            .map { it.activityInfo.packageName }
        return CustomTabsClient.getPackageName(context, browsers)
    }

    /**
     * Prepares a Custom Tabs intent before it is launched: the browser binds DummyService while
     * the tab is shown, which keeps this app's process alive until the user returns.
     */
    fun addKeepAliveExtra(context: Context, intent: Intent) {
        intent.putExtra(
            "android.support.customtabs.extra.KEEP_ALIVE",
            Intent().setClassName(context.packageName, DummyService::class.java.name)
        )
    }
}
