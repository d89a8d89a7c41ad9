/*
 * Robolectric tests for Bluetooth and Wi-Fi events. Bluetooth devices come from ACL connect and
 * disconnect broadcasts sent to the app. They are kept until a stored init answer enables their
 * events, and then all of them are posted to /events/bluetooth. Wi-Fi scan results from the shadow
 * WifiManager are posted to /events/wifi after an init answer, depending on wifiEventEnabled,
 * wifiEventInterval, the stored Wi-Fi request time and whether a result has a BSSID. The prefs
 * instance reads and writes the values the SDK stores, so tests can seed and check the request
 * time.
 */
package com.zennenix.sdk

import android.app.NotificationManager
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import com.zennenix.sdk.core.di.ZennenixPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowScanResult

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class BluetoothWifiTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = ZennenixPreferences()
    private val wifi get() = shadowOf(app.getSystemService(WifiManager::class.java))

    @Before
    fun drain() {
        // Takes any requests left from earlier tests, so each test reads only its own.
        while (nextRequest(0) != null) Unit
    }

    private fun acl(action: String, device: BluetoothDevice?) {
        app.sendBroadcast(Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        // Runs the main looper so receivers have handled the broadcast before this returns; a null
        // device sends a null extra.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun device(address: String, name: String) = ShadowBluetoothDevice.newInstance(address).also { shadowOf(it).setName(name) }

    private fun scan(vararg bssids: String?) =
        wifi.setScanResults(bssids.map { ShadowScanResult.newInstance("net-$it", it, "", -42, 2412) })

    /** Init answer [n] (access token "t[n]") with [fields], applied on the main thread; [sends]: a Wi-Fi event is due. */
    private fun answerInit(n: Int, vararg fields: Pair<String, Any?>, sends: Boolean = false) {
        enqueue(initAnswer("accessToken" to "t$n", "initConditions" to mapOf("refreshPeriod" to 0.0), *fields))
        if (sends) enqueue(ok)
        ZennenixSDK.initialize()
        assertEquals("/init", awaitRequest().path)
        // Each answer has its own token, so this waits for this answer rather than an earlier one
        // to be stored.
        awaitMain { prefs.getInitResponse()?.accessToken == "t$n" }
        Thread.sleep(100) // the client stores a few more values before it hands the answer to the main thread
        // Runs what the client handed to the main thread, where the Wi-Fi send is decided.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aclConnectedBroadcastSendsTheDeviceAndShowsTheAnswer() {
        // The answer is stored directly, so no /init request is made.
        storeInitAnswer(initAnswer("bluetoothDeviceEventEnabled" to true))
        // The event answer carries a notification, which is posted after the event.
        enqueue("""{"result":true,"resultCode":200,"resultMessage":"OK","notification":
            {"delay":0,"id":7,"sound":"default","text":"Welcome","title":"Hi","transactionId":"tx"}}""")
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, device("00:11:22:33:44:55", "Headset"))

        val request = awaitRequest()
        assertEquals("/events/bluetooth", request.path)
        val body = request.json()
        // A connected device is sent with state 1.
        assertEquals("""[{"macAddress":"00:11:22:33:44:55","name":"Headset","state":1,"type":0}]""", body.getJSONArray("devices").toString())
        assertEquals("token-1", body.getString("accessToken"))
        assertTrue(body.has("location") && body.has("timestamp") && body.has("applicationState"))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        awaitMain { notifications.size() == 1 }
        assertEquals("Welcome", shadowOf(notifications.allNotifications[0]).contentText)
    }

    @Test
    fun bluetoothDevicesAccumulateUntilAnAnswerEnablesTheirEvents() {
        // A device seen before any answer is kept.
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, device("00:00:00:00:00:01", "A"))
        // Events are disabled here, so this device is kept and nothing is sent.
        storeInitAnswer(initAnswer("bluetoothDeviceEventEnabled" to false))
        acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, device("00:00:00:00:00:02", "B"))
        storeInitAnswer(initAnswer("bluetoothDeviceEventEnabled" to true, "accessToken" to "t2"))
        enqueue(ok)
        // A device without an address is not kept, but still sends the ones seen before.
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, null)

        val request = awaitRequest()
        assertEquals("/events/bluetooth", request.path)
        val body = request.json()
        // The token comes from the latest stored answer.
        assertEquals("t2", body.getString("accessToken"))
        val devices = body.getJSONArray("devices")
        // Both earlier devices are sent, the connected one as state 1 and the disconnected one as
        // state 0.
        assertEquals(listOf("00:00:00:00:00:01 1", "00:00:00:00:00:02 0"),
            (0 until devices.length()).map { devices.getJSONObject(it).run { "${getString("macAddress")} ${getInt("state")}" } }.sorted())
    }

    @Test
    fun wifiScanIsSentAfterTheInitAnswer() {
        // The scan result exists before the init answer that enables Wi-Fi events.
        scan("aa:bb:cc:dd:ee:ff")
        answerInit(1, "wifiEventEnabled" to true, sends = true)

        val request = awaitRequest()
        assertEquals("/events/wifi", request.path)
        val body = request.json()
        assertEquals("""[{"macAddress":"aa:bb:cc:dd:ee:ff","name":"net-aa:bb:cc:dd:ee:ff","rssi":-42}]""", body.getJSONArray("devices").toString())
        assertEquals("t1", body.getString("accessToken"))
        assertTrue(body.has("location") && body.has("timestamp"))
        // Sending stores the time of the Wi-Fi request.
        assertTrue(System.currentTimeMillis() - prefs.getWifiRequestTime()!! < 5000)
    }

    @Test
    fun wifiIsSentOnlyWhenEnabledDueAndIdentifiable() {
        scan("aa:bb:cc:dd:ee:ff", null)
        // A start with no stored answer sends nothing.
        ZennenixSDK.application(app) // a start with no init answer stored
        shadowOf(Looper.getMainLooper()).idle()
        // A request time of now means init 1, whose answer gives no interval, does not send.
        prefs.setWifiRequestTime(System.currentTimeMillis())
        answerInit(1, "wifiEventEnabled" to true)
        // An interval of 0 makes a send due, but events are disabled.
        answerInit(2, "wifiEventEnabled" to false, "wifiEventInterval" to 0.0)
        // Leaves only a result without a BSSID.
        scan(null)
        val stored = prefs.getWifiRequestTime()
        answerInit(3, "wifiEventEnabled" to true, "wifiEventInterval" to 0.0)
        // Init 3 is enabled and due but has no identifiable network, so the request time is
        // unchanged.
        assertEquals(stored, prefs.getWifiRequestTime())

        // Each step above would have sent before this init; only now is a network due and known.
        scan("aa:bb:cc:dd:ee:ff", null)
        answerInit(4, "wifiEventEnabled" to true, "wifiEventInterval" to 0.0, sends = true)
        val request = awaitRequest()
        assertEquals("/events/wifi", request.path)
        // The result without a BSSID is left out of the one that is sent.
        assertEquals(1, request.json().getJSONArray("devices").length())
    }
}
