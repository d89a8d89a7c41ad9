/*
 * Checks how the location manager builds its request from the stored answer's locationAccuracy,
 * how a delivered fix reaches the next init body, and what fetchLastLocation returns. The receiver
 * is reached through an explicit broadcast, and the main looper is run so queued work completes
 * before the checks.
 */
package com.zennenix.sdk

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.os.Looper
import com.zennenix.sdk.GeoHost.app
import com.zennenix.sdk.GeoHost.appComponent
import com.zennenix.sdk.GeoHost.prefs
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.zennenix.sdk.core.di.LastLocationListener
import com.zennenix.sdk.core.di.ZennenixLocationManager
import com.zennenix.sdk.core.service.models.Location
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.coroutines.suspendCoroutine

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class LocationTest {

    /**
     * The time of 1000 ms reappears in the expected value through zennenixUtils.formatDate.
     */
    private val fix = android.location.Location("fused").apply { latitude = 48.1; longitude = 11.5; accuracy = 5f; altitude = 520.0; time = 1_000 }

    @Test
    fun requestFollowsTheInitAnswerAndUpdatesGoWithLaterRequests() {
        // The private request is read by reflection; seconds become milliseconds (30 to 30_000, 2
        // to 2_000) and horizontalAccuracy 25 becomes smallestDisplacement 25f.
        storeInitAnswer(initAnswer("locationAccuracy" to mapOf("horizontalAccuracy" to 25.0, "locationFastestInterval" to 2.0, "locationRequestInterval" to 30.0)))
        val request = ZennenixLocationManager::class.java.getDeclaredField("locationRequest").apply { isAccessible = true }
            .get(ZennenixLocationManager()) as LocationRequest
        assertEquals(listOf(30_000L, 2_000L, 25f, LocationRequest.PRIORITY_NO_POWER),
            listOf(request.interval, request.fastestInterval, request.smallestDisplacement, request.priority))

        // Sent by class name with the result extra, then the looper is idled so the receiver
        // handles it.
        app.sendBroadcast(Intent("com.zennenix.sdk.core.broadcasts.PROCESS_UPDATES")
            .setClassName(app, "com.zennenix.sdk.core.broadcasts.LocationUpdatesBroadcastReceiver")
            .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(listOf(fix))))
        shadowOf(Looper.getMainLooper()).idle()
        // An init time of 0 makes the refresh period long past, so initialize posts.
        prefs.setInitRequestTime(0L)
        enqueue(initAnswer())
        ZennenixSDK.initialize()
        val body = nextRequest()!!.body.readUtf8()
        assertTrue(body, body.contains("\"location\":{\"altitude\":520.0,\"lastLocationStatus\":1,\"accuracy\":5.0,\"latitude\":48.1,"))
    }

    @Test
    fun lastLocationIsTheProviderFixOrZeroWithThePermissionStatus() {
        val manager = appComponent.zennenixLocationManager()
        val enabled = manager.isLocationEnabled()
        // With no fix, the fetch yields zeros, status 1 and the manager's enabled state, and
        // caches it as lastLocation.
        assertEquals(Location(0.0, 1, 0.0, 0.0, "", 0.0, enabled), runBlocking { manager.fetchLastLocation() })
        assertEquals(manager.lastLocation, runBlocking { manager.fetchLastLocation() })

        // The listener converts the fix, passes status 2 through and resumes the continuation.
        val stored = runBlocking { suspendCoroutine { LastLocationListener(it, manager, 2, enabled).onSuccess(fix) } }
        assertEquals(Location(520.0, 2, 5.0, 48.1, manager.zennenixUtils.formatDate(1_000), 11.5, enabled), stored)
        assertEquals(stored, manager.lastLocation)

        // Play services is missing here, so the provider's task fails: the fetch ends with the cached value.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // Run on GlobalScope so awaitMain can drive the main looper while the fetch waits.
        val failed = GlobalScope.async { manager.fetchLastLocation() }
        awaitMain { failed.isCompleted }
        assertEquals(stored, failed.getCompleted())
    }
}
