/*
 * Robolectric tests for geofences. GeofenceManager, read from Zennenix's private
 * applicationComponent, stores fences from init answers in ZennenixPreferences as SuperGeofence
 * entries with a status. It registers them through a cached PendingIntent, or keeps a pending
 * action while location permission is missing. A geofencing intent goes to
 * GeofenceBroadcastReceiver, which schedules a job. GeofenceTransitionsJobIntentService then posts
 * the event to /events/geofence and merges the fences in the answer. Private manager fields are
 * read by reflection to check the pending action and intent.
 */
package com.zennenix.sdk

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Application
import android.app.PendingIntent
import android.app.job.JobScheduler
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.zennenix.sdk.GeoHost.app
import com.zennenix.sdk.GeoHost.appComponent
import com.zennenix.sdk.GeoHost.fence
import com.zennenix.sdk.GeoHost.prefs
import com.zennenix.sdk.GeoHost.statuses
import com.zennenix.sdk.GeoHost.storeFences
import com.google.android.gms.common.internal.safeparcel.SafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.Geofence
import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.di.AppComponent
import com.zennenix.sdk.core.di.GeofenceManager
import com.zennenix.sdk.core.di.ZennenixPreferences
import com.zennenix.sdk.core.service.models.SuperGeofence
import com.zennenix.sdk.core.service.models.ZennenixGeofence
import com.zennenix.sdk.core.utils.GeofenceTransitionsJobIntentService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** Shared by the geofence, location and system broadcast tests. */
object GeoHost {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * A new instance on every read, which sees whatever the SDK has stored.
     */
    val prefs get() = ZennenixPreferences()
    /**
     * Reads the component the SDK built, so tests reach the same GeofenceManager the SDK uses.
     */
    val appComponent get() = Zennenix::class.java.getDeclaredField("applicationComponent").apply { isAccessible = true }.get(Zennenix) as AppComponent

    /**
     * The radius defaults to 100; the tests call a radius of 0 flat, and such a fence is never
     * stored.
     */
    fun fence(id: String, radius: Int = 100) = ZennenixGeofence(0, id, 41.0, 0, 2.0, radius)
    /**
     * Replaces the stored list: each id maps to its status and a fence of that id.
     */
    fun storeFences(vararg status: Pair<String, Int>) = prefs.setGeofenceList(status.associate { (id, s) -> id to SuperGeofence(s, fence(id)) })
    fun statuses() = prefs.getGeofenceList().mapValues { it.value.status }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class GeofenceTest {

    private val manager: GeofenceManager get() = appComponent.geofenceManager()
    private fun field(name: String) = GeofenceManager::class.java.getDeclaredField(name).apply { isAccessible = true }.get(manager)

    /** Answers a due init with [fields] and waits on the main thread until [applied]. */
    private fun init(vararg fields: Pair<String, Any?>, applied: () -> Boolean) {
        // Clears the last init time so that initialize sends /init.
        prefs.setInitRequestTime(0L)
        enqueue(initAnswer(*fields))
        ZennenixSDK.initialize()
        assertEquals("/init", nextRequest()!!.path)
        awaitMain(applied)
    }

    /** A geofencing intent as Play services sends it. */
    private fun geofencing(transition: Int, vararg ids: String, error: Int? = null) =
        Intent().setClassName(app, "com.zennenix.sdk.core.broadcasts.GeofenceBroadcastReceiver")
            .putExtra("com.google.android.location.intent.extra.transition", transition)
            .putExtra("com.google.android.location.intent.extra.geofence_list", ArrayList(ids.map {
                // Each fence is serialized into the geofence list extra, the way Play services
                // sends it.
                SafeParcelableSerializer.serializeToBytes(Geofence.Builder().setRequestId(it).setCircularRegion(41.0, 2.0, 100f)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(1).build() as SafeParcelable)
            }))
            .putExtra("com.google.android.location.intent.extra.triggering_location",
                android.location.Location("fused").apply { latitude = 41.5; longitude = 2.5; accuracy = 12f; time = 1_000_000 })
            .apply { error?.let { putExtra("gms_error_code", it) } }

    /** Handles [intent] as the system runs the enqueued job. */
    private fun handle(intent: Intent) {
        // Calls onHandleWork directly on a created service, bypassing the job queue.
        val service = Robolectric.buildService(GeofenceTransitionsJobIntentService::class.java).create().get()
        GeofenceTransitionsJobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, intent)
    }

    @Test
    fun initAnswerGeofencesAreStoredAndAddedWithTheCachedIntent() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        prefs.setGeofenceList(mapOf("in" to SuperGeofence(1, fence("in", 40))))
        init("geofenceEventEnabled" to true, "geofenceList" to listOf(fence("g1"), fence("flat", 0), fence("in"))) {
            // in was stored with status 1 and radius 40; the answer keeps both, adds g1 with
            // status 0 and leaves out the flat fence.
            statuses() == mapOf("in" to 1, "g1" to 0)
        }
        assertEquals(40, prefs.getGeofenceList()["in"]!!.zennenixGeofence.radius)
        val intent = shadowOf(field("pendingIntent") as PendingIntent)
        assertEquals("com.zennenix.sdk.core.broadcasts.GeofenceBroadcastReceiver", intent.savedIntent.component!!.className)
        // The cached intent targets GeofenceBroadcastReceiver and is mutable.
        assertTrue(intent.flags and PendingIntent.FLAG_MUTABLE != 0)
    }

    @Test
    fun withNothingToRegisterNothingIsAdded() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        init("geofenceEventEnabled" to true, "geofenceList" to listOf(fence("flat", 0))) {
            // The manager logs that nothing is to be registered, and no failure is logged.
            ShadowLog.getLogsForTag("GeofenceManager").any { it.msg.startsWith("geofenceListToRegister(0)") }
        }
        assertTrue(ShadowLog.getLogs().none { it.msg == "Applying geofences failed" })
    }

    @Test
    fun withoutPermissionTheActionWaitsAndDisabledEventsRemoveAll() {
        init("geofenceEventEnabled" to true, "geofenceList" to listOf(fence("g1"))) {
            // Without location permission the fence is stored, the ADD waits and no PendingIntent
            // is made.
            statuses() == mapOf("g1" to 0) && field("pendingAction") == GeofenceManager.PendingAction.ADD
        }
        assertNull(field("pendingIntent"))

        // An answer without geofenceEventEnabled turns the waiting action into REMOVE, and g2 is
        // not stored.
        init("geofenceList" to listOf(fence("g2"))) { field("pendingAction") == GeofenceManager.PendingAction.REMOVE }
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // Once permission is granted, the pending REMOVE runs and creates the intent; g1 stays
        // stored.
        init("geofenceList" to listOf(fence("g2"))) { field("pendingIntent") != null }
        assertEquals(mapOf("g1" to 0), statuses())
    }

    @Test
    fun overFiftyStoredGeofencesAreUnregisteredBeforeMerging() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // 51 fences are stored: in with status 1, and s0 to s49 with status 0.
        storeFences("in" to 1, *Array(50) { "s$it" to 0 })
        init("geofenceEventEnabled" to true, "geofenceList" to listOf(fence("g1"))) { statuses()["g1"] == 0 }
        assertEquals(52, statuses().size)
        // All 52 stay stored, and the log shows 50 fences unregistered before the merge.
        assertTrue(ShadowLog.getLogsForTag("GeofenceManager").any { it.msg.startsWith("geofenceListToUnregister(50)") })
    }

    @Test
    fun aGeofencingIntentStoresTheTransitionAndSendsTheEvent() {
        storeInitAnswer(initAnswer("geofenceEventEnabled" to true))
        storeFences("g1" to 0, "g2" to 0)
        // other is not stored; it is still sent but gets no status.
        val enter = geofencing(Geofence.GEOFENCE_TRANSITION_ENTER, "g1", "other")
        app.sendBroadcast(enter)
        // The receiver has scheduled job 573.
        awaitMain { app.getSystemService(JobScheduler::class.java).getPendingJob(573) != null }

        // The event answer brings g3, which is merged in with status 0.
        enqueue("""{"geofenceList":[{"expirationDuration":0,"id":"g3","latitude":1.0,"loiteringDelay":0,"longitude":2.0,"radius":80}],"result":true,"resultCode":200,"resultMessage":"OK"}""")
        handle(enter)
        val request = nextRequest()!!
        assertEquals("/events/geofence", request.path)
        val body = request.body.readUtf8()
        // Ids are sent in intent order, with type enter and the triggering location's accuracy and
        // latitude.
        assertTrue(body, body.contains("\"geofenceIdList\":[\"g1\",\"other\"]") && body.contains("\"type\":\"enter\"") &&
            body.contains("\"triggeringLocation\":{\"altitude\":0.0,\"lastLocationStatus\":1,\"accuracy\":12.0,\"latitude\":41.5"))
        // Enter sets g1 to 1, g2 is unchanged and g3 is added with status 0.
        awaitMain { statuses() == mapOf("g1" to 1, "g2" to 0, "g3" to 0) }
    }

    @Test
    fun dwellIsNotStoredAndErroredOrUnknownTransitionsSendNothing() {
        storeInitAnswer(initAnswer())
        storeFences("g1" to 2)
        enqueue("""{"geofenceList":[],"result":true,"resultCode":200,"resultMessage":"OK"}""")
        handle(geofencing(Geofence.GEOFENCE_TRANSITION_DWELL, "g1"))
        assertTrue(nextRequest()!!.body.readUtf8().contains("\"type\":\"dwell\""))
        // Dwell is sent as type dwell, but g1 keeps status 2.
        assertEquals(mapOf("g1" to 2), statuses())

        handle(geofencing(Geofence.GEOFENCE_TRANSITION_ENTER, "g1", error = 1000))
        // An intent with an error code sends nothing, and neither does transition 3, which is
        // neither enter, exit nor dwell.
        handle(geofencing(3, "g1"))
        assertNull(nextRequest(1))
        assertEquals(mapOf("g1" to 2), statuses())
    }
}
