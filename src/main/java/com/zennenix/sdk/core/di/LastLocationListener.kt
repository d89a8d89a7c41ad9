/*
 * Receives the outcome of a fused-provider last-location request and turns it into the SDK's
 * Location model. The model carries the permission status and location-enabled flag the caller
 * captured. The result is cached on the manager, and the suspended caller is then resumed with
 * that cached value.
 */
package com.zennenix.sdk.core.di

import com.zennenix.sdk.core.service.models.Location
import com.google.android.gms.tasks.OnSuccessListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * A new listener is built for each fetchLastLocation call. A continuation may be resumed only
 * once, so each branch below resumes it exactly once, after the cache is updated.
 */
internal class LastLocationListener(
    private val continuation: Continuation<Location>,
    private val locationManager: ZennenixLocationManager,
    private val permissionStatus: Int,
    private val locationEnabled: Boolean) : OnSuccessListener<android.location.Location> {

    override fun onSuccess(location: android.location.Location?) {
        handleLocation(location)
    }

    fun handleLocation(location: android.location.Location?) {
        // A successful task can still carry no location. In that case the caller gets zeroed
        // coordinates, but the real permission and enabled flags are kept.
        if (location == null) {
            locationManager.setLastLocation(
                Location(
                    altitude = 0.0,
                    lastLocationStatus = permissionStatus,
                    accuracy = 0.0,
                    latitude = 0.0,
                    date = "",
                    longitude = 0.0,
                    locationEnabledStatus = locationEnabled
                )
            )
            continuation.resume(locationManager.lastLocation)
        } else {
            locationManager.setLastLocation(
                Location(
                    altitude = location.altitude,
                    lastLocationStatus = permissionStatus,
                    accuracy = location.accuracy.toDouble(),
                    latitude = location.latitude,
                    date = locationManager.zennenixUtils.formatDate(location.time),
                    longitude = location.longitude,
                    locationEnabledStatus = locationEnabled
                )
            )
            continuation.resume(locationManager.lastLocation)
        }
    }
}
