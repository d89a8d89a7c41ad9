/*
 * Sends system broadcasts to the app, idling the main looper after each, and checks the backend
 * requests they cause. Boot must report entered geofences as exited and reinit five seconds later;
 * locale and time zone changes post init only while their trigger is listed.
 */
package com.zennenix.sdk

import android.content.Intent
import android.os.Looper
import com.google.gson.Gson
import com.zennenix.sdk.GeoHost.app
import com.zennenix.sdk.GeoHost.appComponent
import com.zennenix.sdk.GeoHost.prefs
import com.zennenix.sdk.GeoHost.statuses
import com.zennenix.sdk.GeoHost.storeFences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class SystemBroadcastTest {

    private fun broadcast(action: String) {
        app.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun triggers(vararg names: String) = initAnswer("initConditions" to mapOf("refreshPeriod" to 3600.0, "triggerParameters" to names.toList()))

    /** Boots with the stored [before] statuses; expects [after], an exit event for [exited] and the init 5 s later. */
    private fun boot(before: Array<Pair<String, Int>>, after: Map<String, Int>, exited: String) {
        storeInitAnswer(triggers())
        // Status 1 turns to 2 and is reported as exited, while 0 and 2 stay; e.g. a:1 and c:1 give
        // ["a","c"].
        storeFences(*before)
        // Replies are served in order: the geofence event first, then the init.
        enqueue("""{"geofenceList":[],"result":true,"resultCode":200,"resultMessage":"OK"}""")
        enqueue(triggers())
        val start = System.currentTimeMillis()
        broadcast(Intent.ACTION_BOOT_COMPLETED)
        val event = nextRequest()!!
        assertEquals("/events/geofence", event.path)
        val body = event.body.readUtf8()
        // The triggering location is the manager's lastLocation as Gson writes it.
        assertTrue(body, body.contains("\"geofenceIdList\":[$exited],\"triggeringLocation\":" + Gson().toJson(appComponent.zennenixLocationManager().lastLocation)) && body.contains("\"type\":\"exit\""))
        assertEquals(after, statuses())
        // Waits up to 10 s because the init follows the event by at least 5000 ms.
        assertEquals("/init", nextRequest(10)!!.path)
        assertTrue(System.currentTimeMillis() - start >= 5000)
    }

    @Test
    fun bootExitsEnteredGeofencesAndReinits() =
        boot(arrayOf("a" to 1, "b" to 0, "c" to 1, "d" to 2), mapOf("a" to 2, "b" to 0, "c" to 2, "d" to 2), "\"a\",\"c\"")

    @Test
    fun bootWithNoEnteredGeofencesSendsAnEmptyExit() = boot(arrayOf("b" to 0), mapOf("b" to 0), "")

    @Test
    fun localeAndTimeZoneChangesReinitOnlyWithTheirTrigger() {
        // Only timezone is listed, so the locale change sends nothing and the time zone change
        // posts.
        storeInitAnswer(triggers("timezone"))
        broadcast(Intent.ACTION_LOCALE_CHANGED)
        assertNull(nextRequest(1))
        enqueue(triggers("language"))
        broadcast(Intent.ACTION_TIMEZONE_CHANGED)
        assertEquals("/init", nextRequest()!!.path)

        // Waits for the new trigger list to be stored, so the next broadcasts are judged against
        // it.
        awaitMain { prefs.getInitResponse()!!.initConditions.triggerParameters == listOf("language") }
        broadcast(Intent.ACTION_TIMEZONE_CHANGED)
        assertNull(nextRequest(1))
        enqueue(triggers())
        broadcast(Intent.ACTION_LOCALE_CHANGED)
        assertEquals("/init", nextRequest()!!.path)
    }
}
