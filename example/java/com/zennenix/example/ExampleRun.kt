package com.zennenix.example

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Runs the example host app under Robolectric against the backend at -Dzennenix.baseUrl (see
 * example/run) and prints what the SDK did: its stored init answer and the notification it posted.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        // ExampleApp.onCreate has already started the SDK.
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The SDK stores its preferences in plain text (AppModule turns encryption off).
        val prefs = app.getSharedPreferences("zennenix_shared_params", Context.MODE_PRIVATE)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        waitFor { prefs.getString("init_response", null) != null && notifications.allNotifications.isNotEmpty() }
        val initAnswer = prefs.getString("init_response", null)
        val posted = notifications.allNotifications
        if (initAnswer == null || posted.isEmpty()) {
            ShadowLog.getLogs().filter { it.type >= Log.WARN && it.throwable != null }
                .forEach { println("${it.tag}: ${it.msg}\n${Log.getStackTraceString(it.throwable)}") }
        }
        assertNotNull("the SDK stored no init answer", initAnswer)
        println("Stored init answer:\n" + GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(initAnswer)))
        assertFalse("the SDK posted no notification", posted.isEmpty())
        posted.forEach {
            println("Posted notification: channel=\"${it.channelId}\" title=\"${it.extras.getCharSequence(Notification.EXTRA_TITLE)}\" " +
                "text=\"${it.extras.getCharSequence(Notification.EXTRA_TEXT)}\" color=#%06X".format(0xFFFFFF and it.color))
        }

        // Now the user allows the location that MainActivity asked for; MainActivity hands the
        // answer to the SDK, which stores it and, as it already has an init answer, sends init again.
        val asked = shadowOf(activity).lastRequestedPermission
        assertNotNull("MainActivity asked for no permission", asked)
        val initTime = prefs.getString("init_request_time", null)
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val again = waitFor { prefs.getString("init_request_time", null) != initTime }
        println("Location allowed: location_permission_granted=${prefs.getString("location_permission_granted", null)}, " +
            if (again) "init sent again" else "init not sent again within 10 s")
    }

    /** Runs the main looper, where the SDK applies its answers, until [done] holds or 10 s pass. */
    private fun waitFor(done: () -> Boolean): Boolean {
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return done()
    }
}
