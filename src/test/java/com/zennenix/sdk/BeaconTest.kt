/*
 * Robolectric tests for beacon handling through the altbeacon BeaconManager. An init answer
 * enabling beacons makes Zennenix monitor a region, and a region entry, reported by hand, starts
 * ranging. Ranged beacons are then posted to /events/beacon, and beacons no longer seen after the
 * exit interval go to /events/beacon-exit. Each test drains queued requests, clears the library's
 * singletons and turns on Bluetooth LE. It then calls the registered notifiers directly instead of
 * scanning.
 */
package com.zennenix.sdk

import android.bluetooth.BluetoothManager
import android.content.pm.PackageManager
import com.zennenix.sdk.core.Zennenix
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.service.MonitoringStatus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class BeaconTest {

    private val app = RuntimeEnvironment.getApplication()
    private val manager get() = BeaconManager.getInstanceForApplication(app)
    /**
     * The region used for entry and exit reports; its null identifiers match any beacon.
     */
    private val region = Region("com.zennenix.beacon", null, null, null)
    /**
     * The only UUID listed in the init answer; beacons with any other id1 are not reported.
     */
    private val uuid = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"

    @Before
    fun setUp() {
        while (nextRequest(0) != null) Unit
        // altbeacon keeps process singletons; each test's app gets its own, as a fresh process would.
        listOf(BeaconManager::class.java, MonitoringStatus::class.java).forEach { it.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null) }
        // Declares the Bluetooth LE feature and enables the adapter, so ranging can start on the
        // test device.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
    }

    private fun answerInit(vararg fields: Pair<String, Any?>) {
        enqueue(initAnswer("UUIDList" to listOf(uuid), "initConditions" to mapOf("refreshPeriod" to 0.0), *fields))
        ZennenixSDK.initialize()
        assertEquals("/init", awaitRequest().path)
    }

    /** Init answer enabling beacons, then altbeacon reports the region entered. */
    private fun startRanging(vararg fields: Pair<String, Any?>) {
        answerInit("beaconEventEnabled" to true, *fields)
        // Waits until Zennenix is a monitor notifier and a region is monitored, then reports the
        // region as entered, with state 1 meaning inside.
        awaitMain { Zennenix in manager.monitoringNotifiers && manager.monitoredRegions.isNotEmpty() }
        Zennenix.didDetermineStateForRegion(1, region)
    }

    /**
     * Beacon 1:minor with the listed uuid, rssi -60 and one data field of 90, which the body
     * reports as battery 90.0.
     */
    private fun beacon(minor: Int) = Beacon.Builder().setId1(uuid).setId2("1").setId3("$minor").setRssi(-60).setTxPower(-59)
        .setBluetoothAddress("00:00:00:00:00:0$minor").setDataFields(listOf(90L)).build()

    /**
     * Hands the beacons to the only ranging notifier as one scan result.
     */
    private fun range(vararg beacons: Beacon) = manager.rangingNotifiers.single().didRangeBeaconsInRegion(beacons.toMutableList(), region)

    /**
     * Reads each posted device's majorMinor, such as 1:2.
     */
    private fun keys(body: JSONObject) = body.getJSONArray("devices").let { d -> (0 until d.length()).map { d.getJSONObject(it).getString("majorMinor") } }

    @Test
    fun rangedBeaconIsSent() {
        startRanging("beaconEventInterval" to 0.0)
        // Ranging runs with a 5000 ms foreground scan period.
        assertEquals(5000L, manager.foregroundScanPeriod)
        enqueue(ok)
        // An unlisted beacon with two identifiers only, as an Eddystone-UID frame gives, is skipped.
        range(Beacon.Builder().setId1("0x00112233445566778899").setId2("0xaabbccddeeff").setRssi(-70).build(), beacon(2))
        val request = awaitRequest()
        assertEquals("/events/beacon", request.path)
        val body = request.json()
        // Only the listed beacon is sent.
        assertEquals(listOf("1:2"), keys(body))
        val device = body.getJSONArray("devices").getJSONObject(0)
        assertEquals("1:2 $uuid 00:00:00:00:00:02 -60 90.0", device.run { "${getString("majorMinor")} ${getString("uuid")} ${getString("macAddress")} ${getInt("rssi")} ${getDouble("battery")}" })
        assertEquals("token-1", body.getString("accessToken"))
        assertTrue(body.has("location") && body.has("timestamp"))
    }

    @Test
    fun newBeaconSendsAtOnceAndAnUnseenOneExits() {
        startRanging("beaconEventInterval" to 60.0, "beaconExitInterval" to 0.5)
        range(beacon(1))
        enqueue(ok)
        range(beacon(1), beacon(2))
        // With a 60 s event interval the first scan sends nothing, and the second, which adds
        // beacon 2, sends both at once.
        awaitRequest().run { assertEquals("/events/beacon", path); assertEquals(listOf("1:1", "1:2"), keys(json()).sorted()) }

        // Sleeps past the 0.5 exit interval, so beacon 1, missing from the next scan, counts as
        // gone.
        Thread.sleep(600)
        enqueue(ok)
        range(beacon(2))
        awaitRequest().run { assertEquals("/events/beacon-exit", path); assertEquals("[\"1:1\"]", json().getJSONArray("missingDevices").toString()) }

        // Reporting the region as left, state 0, stops ranging.
        Zennenix.didDetermineStateForRegion(0, region)
        assertTrue(manager.rangingNotifiers.isEmpty())
    }

    @Test
    fun anAnswerDisablingBeaconsStopsMonitoringAndRanging() {
        startRanging()
        // A second init answer turns beacons off.
        answerInit("beaconEventEnabled" to false)
        awaitMain { manager.monitoredRegions.isEmpty() && manager.rangingNotifiers.isEmpty() }
        // The host's next start with that answer stored.
        ZennenixSDK.application(app)
        assertTrue(manager.monitoredRegions.isEmpty())
    }
}
