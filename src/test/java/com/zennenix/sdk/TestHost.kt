package com.zennenix.sdk

import android.app.Application
import android.content.Context
import android.os.Looper
import com.google.gson.Gson
import com.zennenix.sdk.core.di.ZennenixPreferences
import com.zennenix.sdk.core.service.models.responses.InitResponse
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Robolectric builds the manifest's receivers before onCreate, a device only per broadcast. */
class HostApp : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        System.setProperty("zennenix.baseUrl", server.url("/").toString())
        ZennenixSDK.application(this)
        shadowOf(packageManager).getInternalMutablePackageInfo(packageName)
            .applicationInfo.metaData.putString("com.zennenix.sdk.appKey", "app-key")
    }

    companion object {
        val server = MockWebServer()
    }
}

val server get() = HostApp.server

/** An init answer as the backend sends it, with [fields] replacing the defaults. */
fun initAnswer(vararg fields: Pair<String, Any?>): String = Gson().toJson(
    mapOf(
        "accessToken" to "token-1", "result" to true, "resultCode" to 200, "resultMessage" to "OK",
        "backgroundBeaconBetweenScanPeriod" to 60.0, "backgroundBeaconScanPeriod" to 7.0,
        "foregroundBeaconBetweenScanPeriod" to 30.0, "foregroundBeaconScanPeriod" to 5.0,
        "beaconEventEnabled" to false, "bluetoothDeviceEventEnabled" to false, "geofenceEventEnabled" to false,
        "wifiEventEnabled" to false, "beaconEventInterval" to 60.0, "beaconExitInterval" to 60.0,
        "wifiEventInterval" to 60.0, "bundleListEnabled" to false, "offlineModeEnabled" to false,
        "geofenceList" to emptyList<Any>(), "UUIDList" to emptyList<Any>(), "subdomain" to "test",
        "initConditions" to mapOf("refreshPeriod" to 3600.0, "triggerParameters" to emptyList<String>()),
        "locationAccuracy" to mapOf("horizontalAccuracy" to 100.0, "locationFastestInterval" to 5.0, "locationRequestInterval" to 10.0)
    ) + fields
)

/** Stores [json] as the last init answer, stamped now, as a successful init would. */
fun storeInitAnswer(json: String) = ZennenixPreferences().setInitResponse(Gson().fromJson(json, InitResponse::class.java))

fun enqueue(body: String, code: Int = 200) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

fun nextRequest(seconds: Long = 5): RecordedRequest? = server.takeRequest(seconds, TimeUnit.SECONDS)

/** The next request the backend gets, running the main looper meanwhile. */
fun awaitRequest(): RecordedRequest {
    var r: RecordedRequest? = null
    awaitMain { r = r ?: nextRequest(0); r != null }
    return r!!
}

fun RecordedRequest.json() = JSONObject(body.readUtf8())

val ok = """{"result":true,"resultCode":200,"resultMessage":"OK"}"""

/** Runs the main looper until [done] holds, as the SDK hands its answers to the main thread. */
fun awaitMain(done: () -> Boolean) {
    val until = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < until) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue("timed out", done())
}
