package com.zennenix.sdk.core.utils

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.core.app.JobIntentService
import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.R
import com.zennenix.sdk.core.di.ZennenixClient
import com.zennenix.sdk.core.di.ZennenixLocationManager
import com.zennenix.sdk.core.di.ZennenixPreferences
import com.zennenix.sdk.core.di.DeviceInfo
import com.zennenix.sdk.core.service.models.Location
import com.zennenix.sdk.core.service.models.SuperGeofence
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import javax.inject.Inject

/**
 * Listener for geofence transition changes.
 *
 * Receives geofence transition events from Location Services in the form of an Intent containing
 * the transition type and geofence ids that triggered the transition.
 */
class GeofenceTransitionsJobIntentService : JobIntentService() {

    /**
     * Enqueues the given intent as work for this service.
     */
    companion object {
        /**
         * The same job id is used for every enqueue, so all geofence work for this service shares
         * one job queue.
         */
        private const val JOB_ID: Int = 573
        fun enqueueWork(context: Context, intent: Intent) {
            JobIntentService.enqueueWork(
                context,
                GeofenceTransitionsJobIntentService::class.java,
                JOB_ID,
                intent
            )
        }
    }

    @Inject
    lateinit var zennenixLocationManager: ZennenixLocationManager

    @Inject
    lateinit var zennenixUtils: DeviceInfo

    @Inject
    lateinit var zennenixApiManager: ZennenixClient

    @Inject
    lateinit var zennenixDataManager: ZennenixPreferences

    private val TAG: String by lazy { GeofenceTransitionsJobIntentService::class.java.simpleName }

    init {
        // Injection runs in the initializer, so the lateinit fields are set before onHandleWork
        // can use them.
        Zennenix.component.inject(this)
    }


    /**
     * Handles incoming geofencing intents.
     * @param intent sent by Location Services.
     */
    override fun onHandleWork(intent: Intent) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        // An errored event returns before any state is read or changed.
        if (geofencingEvent.hasError()) {
            DeviceInfo.GeofenceErrors.getErrorMessage(
                this,
                geofencingEvent.errorCode
            )
            return
        }

        // Get the transition type.
        val geofenceTransition = geofencingEvent.geofenceTransition

        // Only enter, exit and dwell go on; any other value returns before storage is touched or
        // anything is sent.
        when (geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER,
            Geofence.GEOFENCE_TRANSITION_EXIT,
            Geofence.GEOFENCE_TRANSITION_DWELL -> {}
            else -> {
                getString(R.string.geofence_transition_invalid_type,
                    geofenceTransition
                )
                return
            }
        }

        val triggeredGeofences = geofencingEvent.triggeringGeofences
        formatTransitionMessage(geofenceTransition, triggeredGeofences)

        // Any failure while updating storage or sending is printed and swallowed, so one bad event
        // does not end the work item.
        try {
            val geofencesToUpdate = currentListGeofencesToUpdate(geofenceTransition, triggeredGeofences)
            // Only a non-empty id list triggers a send; the location is built only then, so an
            // event with no triggering geofences never reads the triggering location.
            if (geofencesToUpdate.isNotEmpty()) {
                val location = Location(
                    geofencingEvent.triggeringLocation.altitude,
                    zennenixLocationManager.getPermissionStatus(),
                    geofencingEvent.triggeringLocation.accuracy.toDouble(),
                    geofencingEvent.triggeringLocation.latitude,
                    zennenixUtils.formatDate(geofencingEvent.triggeringLocation.time),
                    geofencingEvent.triggeringLocation.longitude,
                    zennenixLocationManager.isLocationEnabled()
                )
                zennenixApiManager.sendGeofenceEvent(
                    geofences = geofencesToUpdate,
                    type = transitionName(geofenceTransition),
                    location = location
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Gets transition details and returns them as a formatted string.
     *
     * @param geofenceTransition    The ID of the geofence transition.
     * @param triggeringGeofences   The geofence(s) triggered.
     * @return                      The transition details formatted as String.
     */
    private fun formatTransitionMessage(geofenceTransition: Int, triggeringGeofences: List<Geofence>): String {
        val transitionString = transitionName(geofenceTransition)
        // Get the Ids of each geofence that was triggered.
        val triggeringGeofencesIdsList = ArrayList<String>()
        for (geofence in triggeringGeofences) {
            triggeringGeofencesIdsList.add(geofence.requestId)
        }
        val triggeringGeofencesIdsString = TextUtils.join(", ", triggeringGeofencesIdsList)
        // For enter with ids "a" and "b" this gives "enter: a, b".
        return "$transitionString: $triggeringGeofencesIdsString"
    }

    private fun transitionName(geofenceTransition: Int): String {
        // Maps a transition code to the type string sent with the event; for example
        // GEOFENCE_TRANSITION_EXIT gives "exit".
        return when (geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> "enter"
            Geofence.GEOFENCE_TRANSITION_EXIT -> "exit"
            Geofence.GEOFENCE_TRANSITION_DWELL -> "dwell"
            else -> "unknown"
        }
    }


    // Collects the triggered geofence ids and stores the new transition for known geofences
    // (dwell transitions are not stored).
    private fun currentListGeofencesToUpdate(geofenceTransition: Int, triggeredGeofences: List<Geofence>): List<String> {
        val geofencesToNotify = arrayListOf<String>()
        val currentGeofences = mutableMapOf<String, SuperGeofence>()
        // Works on a mutable copy of the stored map so entries can be replaced while iterating,
        // then written back as a whole.
        currentGeofences.putAll(zennenixDataManager.getGeofenceList())

        triggeredGeofences.forEach { geofence ->
            geofencesToNotify.add(geofence.requestId)
            // Dwell never overwrites the stored transition, so the stored value keeps the last
            // enter or exit; ids not in the stored map are still reported but never added.
            if (geofenceTransition != Geofence.GEOFENCE_TRANSITION_DWELL && currentGeofences.containsKey(geofence.requestId)) {
                val superGeofence = currentGeofences[geofence.requestId]
                // Replaces the entry rather than mutating it, keeping the stored zennenixGeofence and
                // changing only the transition.
                currentGeofences[geofence.requestId] = SuperGeofence(
                    geofenceTransition,
                    superGeofence!!.zennenixGeofence
                )
            }
        }
        // Written back even when nothing changed, so the stored list is rewritten on every handled
        // event.
        zennenixDataManager.setGeofenceList(currentGeofences)
        return geofencesToNotify
    }


}
