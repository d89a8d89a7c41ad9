/*
 * Wraps the fused location provider. It reads the last known device location into a cached
 * Location, and it can register background updates that are delivered to a broadcast receiver.
 * Construction injects dependencies first, because the clients and the request configuration read
 * the injected context and preferences. It then builds the LocationRequest and its settings
 * request, in that order, and starts a coroutine that fetches the last location.
 * fetchLastLocation, LastLocationListener and setLastLocation all write lastLocation, which holds
 * the latest result, including zeroed placeholders when permission is missing or no fix exists.
 */
package com.zennenix.sdk.core.di

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.broadcasts.LocationUpdatesBroadcastReceiver
import com.zennenix.sdk.core.di.DeviceInfo.PermissionState
import com.zennenix.sdk.core.service.models.Location
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@SuppressLint("MissingPermission")
class ZennenixLocationManager {

    private val TAG by lazy(TagNameProvider)

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var zennenixUtils: DeviceInfo

    @Inject
    lateinit var zennenixDataManager: ZennenixPreferences

    @Inject
    lateinit var zennenixPermissionManager: PermissionManager

    @SuppressLint("VisibleForTests")
    private val fusedLocationClient: FusedLocationProviderClient
    private val settingsClient: SettingsClient
    private lateinit var locationRequest: LocationRequest
    private var locationSettingsRequest: LocationSettingsRequest? = null
    /**
     * This value stands until the first fetch stores a result: zeroed coordinates, NOT_DETERMINED
     * permission and a null enabled flag, which the fetch paths replace with a Boolean.
     */
    internal var lastLocation: Location = Location(
        altitude = 0.0,
        lastLocationStatus = PermissionState.NOT_DETERMINED.status,
        accuracy = 0.0,
        latitude = 0.0,
        date = "",
        longitude = 0.0,
        locationEnabledStatus = null
    )

    init {
        // Injection must run before the lines below, which read the lateinit context and
        // preferences; reading them earlier throws UninitializedPropertyAccessException.
        // configureLocationRequest must also come before buildLocationSettingsRequest, which reads
        // locationRequest.
        Zennenix.component.inject(this)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        settingsClient = LocationServices.getSettingsClient(context)
        configureLocationRequest()
        buildLocationSettingsRequest()
        // The fetch runs outside the constructor so creating the manager does not wait on it.
        // Failures are only printed, and the result reaches callers through lastLocation.
        GlobalScope.launch {
            try {
                fetchLastLocation()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun configureLocationRequest() {
        // Values come from the stored init response, and each missing field falls back to a
        // default. With no response, for example, the interval is toMillis(10.0), the fastest
        // interval is toMillis(5.0) and the displacement is 1000 metres.
        val initResponse = zennenixDataManager.getInitResponse()
        locationRequest = LocationRequest().apply {
            interval = zennenixUtils.toMillis(
                initResponse?.locationAccuracy?.locationRequestInterval
                    ?: 10.0
            )
            fastestInterval = zennenixUtils.toMillis(
                initResponse?.locationAccuracy?.locationFastestInterval
                    ?: 5.0
            )
            // With no-power priority, the client computes no fixes itself and only passes on
            // locations that other requests obtain.
            priority = LocationRequest.PRIORITY_NO_POWER
            smallestDisplacement =
                (initResponse?.locationAccuracy?.horizontalAccuracy ?: 1000.0).toFloat()
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent,
     * updated in place. FLAG_MUTABLE lets the location service attach results to the intent.
     */
    private fun buildUpdatesPendingIntent(): PendingIntent {
        val intent = Intent(context, LocationUpdatesBroadcastReceiver::class.java)
        intent.action = "com.zennenix.sdk.core.broadcasts.PROCESS_UPDATES"

        return PendingIntent.getBroadcast(
            context,
            0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }

    /**
     * Updates start only when the settings check succeeds and fine location is granted. The catch
     * covers the permission being revoked between the check and the request.
     */
    fun checkSettingsAndStartUpdates() {
        settingsClient.checkLocationSettings(locationSettingsRequest)
            .addOnSuccessListener {
                try {
                    if (zennenixPermissionManager.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))
                        fusedLocationClient.requestLocationUpdates(
                            locationRequest,
                            buildUpdatesPendingIntent()
                        )
                } catch (e: SecurityException) {
                    // Updates are not requested without the permission
                }
            }
            .addOnFailureListener { e ->
                // Unsatisfied location settings are not acted upon
                (e as ApiException).statusCode
            }
    }

    private fun buildLocationSettingsRequest() {
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        locationSettingsRequest = builder.build()
    }

    /**
     * When permission is not granted, it returns at once after storing a zeroed Location with the
     * current status. Otherwise it suspends until the last-location task finishes; success,
     * failure and SecurityException all resume with lastLocation.
     */
    suspend fun fetchLastLocation(): Location {
        // Both values are read before suspending, so the stored result reflects permission and
        // provider state at call time.
        val currentPermissionStatus = getPermissionStatus()
        val currentLocationEnabled = isLocationEnabled()

        if (currentPermissionStatus == PermissionState.GRANTED.status) {
            return suspendCoroutine { continuation ->
                try {
                    fusedLocationClient.lastLocation.addOnSuccessListener(
                        LastLocationListener(
                            continuation,
                            this,
                            currentPermissionStatus,
                            currentLocationEnabled
                        )
                    ).addOnFailureListener {
                        // A failed task resumes with the cached value, as the exception below does.
                        continuation.resume(lastLocation)
                    }
                } catch (e: SecurityException) {
                    e.printStackTrace()
                    continuation.resume(lastLocation)
                }
            }
        } else {
            lastLocation = Location(
                altitude = 0.0,
                lastLocationStatus = currentPermissionStatus,
                accuracy = 0.0,
                latitude = 0.0,
                date = "",
                longitude = 0.0,
                locationEnabledStatus = currentLocationEnabled
            )
            return lastLocation
        }
    }

    fun setLastLocation(lastLocation: Location) {
        this.lastLocation = lastLocation
    }

    /**
     * Only fine location is checked. Granted is tested first, so it takes precedence, and anything
     * neither granted nor denied reports NOT_DETERMINED.
     */
    fun getPermissionStatus(): Int {
        return when {
            zennenixPermissionManager.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) -> {
                PermissionState.GRANTED.status
            }
            zennenixPermissionManager.isPermissionDenied(context, Manifest.permission.ACCESS_FINE_LOCATION) -> {
                PermissionState.DENIED.status
            }
            else -> {
                PermissionState.NOT_DETERMINED.status
            }
        }
    }

    /**
     * Returns true when either the GPS or the network provider is on. Any exception, such as a
     * failed cast of a null service, yields false.
     */
    fun isLocationEnabled(): Boolean {
        var locationEnabled = false
        try {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationEnabled =
                    (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return locationEnabled
    }
}
