/*
 * Keeps a persisted set of geofences in SDK preferences and registers them with the Play services
 * geofencing client, with transitions delivered to GeofenceBroadcastReceiver. updateGeofences is
 * the only public entry point. When the init response enables geofence events, it merges incoming
 * geofences into the stored map and registers those with status 0; when it disables them, it
 * removes everything tied to the shared pending intent. Preferences are the source of truth: the
 * in-memory map is reloaded before most reads and written back with saveGeofences. Each Google
 * call first checks fine location permission, and without it records a pending action and returns.
 */
package com.zennenix.sdk.core.di

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.content.Context
import android.content.Intent
import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.broadcasts.GeofenceBroadcastReceiver
import com.zennenix.sdk.core.service.models.ZennenixGeofence
import com.zennenix.sdk.core.service.models.SuperGeofence
import com.zennenix.sdk.core.service.models.responses.isGeofenceEventEnabled
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.Geofence.NEVER_EXPIRE
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import javax.inject.Inject

class GeofenceManager {

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var zennenixDataManager: ZennenixPreferences

    @Inject
    lateinit var zennenixUtils: DeviceInfo

    @Inject
    lateinit var zennenixPermissionManager: PermissionManager

    //region Attributes
    private val geofencingClient: GeofencingClient
    /**
     * Created on first use and then reused, so adding geofences and removing them all by intent
     * target the same broadcast.
     */
    private var pendingIntent: PendingIntent? = null
    /**
     * Keyed by geofence id. loadGeofences replaces the contents, so between calls the map may not
     * match preferences.
     */
    private val geofences = mutableMapOf<String, SuperGeofence>()
    private val tag: String by lazy { GeofenceManager::class.java.simpleName }
    /**
     * Records which operation was skipped because the location permission was missing.
     */
    private var pendingAction = PendingAction.NONE

    //endregion

    init {
        // Injection must run before the client is built, because context is lateinit and reading
        // it earlier throws UninitializedPropertyAccessException.
        Zennenix.component.inject(this)
        geofencingClient = LocationServices.getGeofencingClient(context)
    }

    //region Methods
    private fun getGeofencePendingIntent(): PendingIntent {
        if (pendingIntent != null) return pendingIntent!!

        val intent = Intent(context, GeofenceBroadcastReceiver::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent for this receiver
        // each time. It is mutable because location services fills in the event extras when it
        // fires.
        val broadcast = PendingIntent
            .getBroadcast(context, 0, intent, FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        pendingIntent = broadcast
        return broadcast
    }

    private fun buildGeofencingRequest(): GeofencingRequest {
        return GeofencingRequest.Builder().apply {
            // A device already inside a fence when it is registered gets an enter event right
            // away.
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            addGeofences(getGeofencesToRegister())
        }.build()
    }

    @SuppressLint("MissingPermission")
    private fun registerGeofences() {
        if (!zennenixPermissionManager.hasPermission(context, ACCESS_FINE_LOCATION)) {
            D(tag, "Access to ${ACCESS_FINE_LOCATION} is required to add geofences")
            pendingAction = PendingAction.ADD
            return
        }
        // A geofencing request needs at least one geofence, so with none to register nothing is
        // added.
        if (getGeofencesToRegister().isEmpty()) return

        // Both callbacks run asynchronously after this method returns. On success the monitoring
        // flag is persisted.
        geofencingClient.addGeofences(buildGeofencingRequest(), getGeofencePendingIntent())
            ?.addOnSuccessListener {
                setMonitoring(true)
                D(tag, "Geofences added successfully to Google!")
            }
            ?.addOnFailureListener {
                D(tag, "Error adding geofences to Google!")
                DeviceInfo.GeofenceErrors.getErrorMessage(context, it)
            }
    }

    private fun unregisterGeofences() {
        if (!zennenixPermissionManager.hasPermission(context, ACCESS_FINE_LOCATION)) {
            D(tag, "Access to ${ACCESS_FINE_LOCATION} is required to remove geofences")
            pendingAction = PendingAction.REMOVE
            return
        }

        // Removal is by request id, and these ids match the map keys because toGoogleGeofence uses
        // the geofence id as the request id.
        geofencingClient.removeGeofences(getGeofencesToUnregister())
            ?.addOnSuccessListener {
                setMonitoring(!isMonitoring())
                // Update the preferences with successfully removed geofences
                D(tag, "Geofences removed from Google! Preference file updated.")
                // The id list is recomputed after a fresh reload. For example, with {a: status 0,
                // b: status 1} only a is dropped from the map before saving.
                getGeofencesToUnregister().forEach {
                    geofences.remove(it)
                }
                saveGeofences()
            }
            ?.addOnFailureListener {
                D(tag, "Error removing geofences!")
                DeviceInfo.GeofenceErrors.getErrorMessage(context, it)
            }
    }

    private fun removeAllGeofences() {
        if (!zennenixPermissionManager.hasPermission(context, ACCESS_FINE_LOCATION)) {
            D(tag, "Access to ${ACCESS_FINE_LOCATION} is required to remove geofences")
            pendingAction = PendingAction.REMOVE
            return
        }

        // Removes every geofence registered with this pending intent, including ones no longer in
        // preferences. On success the stored map is then emptied too.
        val task = geofencingClient.removeGeofences(getGeofencePendingIntent())
        task?.addOnSuccessListener {
                setMonitoring(false)
                // Update the preferences with successfully removed geofences
                D(tag, "Geofences removed from Google! Preference file updated.")
                geofences.clear()
                saveGeofences()
            }
            ?.addOnFailureListener {
                D(tag, "Error removing geofences!")
                // Reports the exception held by the removal task itself
                DeviceInfo.GeofenceErrors.getErrorMessage(context, task.exception!!)
            }
    }

    /**
     * Merges incoming geofences into storage. A radius of 0 or less is dropped. A stored entry
     * with status 1 is kept unchanged, and any other id is written with status 0 and the new data.
     * Example: stored {a:1, b:0} and incoming a, b, c gives a unchanged, b reset to 0 with new
     * data, and c added as 0.
     */
    private fun storeGeofences(list: MutableList<ZennenixGeofence>?) {
        val geofenceList = mutableListOf<ZennenixGeofence>()
        // keep only the geofences with a valid radius
        list?.forEach { if (it.radius > 0) geofenceList.add(it) }
        loadGeofences() // load previously stored geofence list

        // This removal is asynchronous. Its map edit and save happen in the success callback,
        // after this method has already saved the merge.
        if (geofences.size > 50) {
            unregisterGeofences()
        }

        for (geofence in geofenceList) {
            val current = geofences[geofence.id]
            //Check if the geofence is already geofenced, and skip if true
            if (current != null && current.status == 1) {
                continue
            }

            //Add or Update the geofence
            geofences[geofence.id] = SuperGeofence(0, geofence)
        }
        saveGeofences()
    }

    /**
     * Watches enter, exit and dwell transitions. Dwell fires only after the device stays inside
     * for loiteringDelay milliseconds, and the fence never expires.
     */
    private fun toGoogleGeofence(geofence: ZennenixGeofence): Geofence {
        return Geofence.Builder()
            .setRequestId(geofence.id)
            .setCircularRegion(
                geofence.latitude,
                geofence.longitude,
                geofence.radius.toFloat()
            )
            .setExpirationDuration(NEVER_EXPIRE)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT or Geofence.GEOFENCE_TRANSITION_DWELL)
            .setLoiteringDelay(geofence.loiteringDelay)
            .build()
    }
    //endregion

    //region Properties
    private fun isMonitoring(): Boolean {
        // The monitoring flag lives in preferences, so it survives process restarts.
        return zennenixDataManager.isGeofencesAdded()
    }

    private fun setMonitoring(isMonitoring: Boolean) {
        zennenixDataManager.setGeofencesAdded(isMonitoring)
    }

    /**
     * Reloads first, then converts only entries with status 0. An empty result makes
     * registerGeofences skip the Google call.
     */
    private fun getGeofencesToRegister(): MutableList<Geofence> {
        val geofenceListToRegister = mutableListOf<Geofence>()
        loadGeofences()

        geofences.forEach {
            // If marked as not registered add to the geofenceList to be added
            if (it.value.status == 0)
                geofenceListToRegister.add(toGoogleGeofence(it.value.zennenixGeofence))
        }

        D(tag, "geofenceListToRegister(${geofenceListToRegister.size}): $geofenceListToRegister")
        return geofenceListToRegister
    }

    /**
     * Collects ids of every entry whose status is not 1, reading the freshly reloaded map.
     */
    private fun getGeofencesToUnregister(): MutableList<String> {
        val geofenceListToRemove = mutableListOf<String>()
        loadGeofences()

        geofences.forEach {
            // If not marked as registered add to the geofenceList to be removed
            if (it.value.status != 1)
                geofenceListToRemove.add(it.value.zennenixGeofence.id)
        }

        D(tag, "geofenceListToUnregister(${geofenceListToRemove.size}): $geofenceListToRemove")
        return geofenceListToRemove
    }

    /**
     * Any in-memory change not yet saved is lost here, so each mutation must be saved before the
     * next reload.
     */
    private fun loadGeofences() {
        //Refresh list of geofences in memory
        geofences.clear()
        //Retrieve available geofence objects from SDK preferences
        geofences.putAll(zennenixDataManager.getGeofenceList())
    }

    private fun saveGeofences() {
        //Save geofences in SDK preferences
        zennenixDataManager.setGeofenceList(geofences)
    }

    /**
     * With no stored init response, neither storing nor removal happens. Storing must precede
     * registering, because registration reads the list back from preferences.
     */
    fun updateGeofences(zennenixGeofenceList: MutableList<ZennenixGeofence>) {
        // If geofenceEvent is activated at global level
        val initResponse = zennenixDataManager.getInitResponse()
        if (initResponse != null) {
            if (initResponse.isGeofenceEventEnabled()) {
                storeGeofences(zennenixGeofenceList)
                registerGeofences()
            } else {
                removeAllGeofences()
            }
        }
    }

    //endregion

    //region Enums
    enum class PendingAction {
        ADD,
        REMOVE,
        NONE;
    }
    //endregion

    companion object
}
