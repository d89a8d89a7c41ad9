/*
 * Drives the SDK's public calls against a MockWebServer and checks when a POST to /init goes out
 * and what is kept from its answer. Each test seeds state with storeInitAnswer and queues a reply
 * with enqueue. It then takes the recorded request and runs the main looper through awaitMain
 * until the preferences show the reply applied. The stored answer's refresh period and trigger
 * list decide whether a changed value posts or is only flagged.
 */
package com.zennenix.sdk

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.zennenix.sdk.core.di.ZennenixPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class InitTest {

    private val prefs = ZennenixPreferences()

    /**
     * Builds an answer with a 3600 s refresh period listing the given triggers, e.g.
     * triggers("idfa") gives triggerParameters ["idfa"]; triggers() lists none, so a changed value
     * alone posts nothing.
     */
    private fun triggers(vararg names: String) = initAnswer("initConditions" to mapOf("refreshPeriod" to 3600.0, "triggerParameters" to names.toList()))

    /**
     * Waits one second for any request and fails if one arrives, so it only rules out an init
     * within that window.
     */
    private fun assertNoInit() = assertNull(nextRequest(1))

    /** Expects an init request, answers it with [answer] and waits until the SDK has applied it. */
    private fun answerInit(answer: String = triggers()) {
        // The reply is queued before the SDK asks; clearing all three changed flags is how the
        // test knows the answer was applied.
        enqueue(answer)
        assertEquals("/init", nextRequest()!!.path)
        awaitMain { !prefs.isIntegrationIdChanged() && !prefs.isOptionalKeyChanged() && !prefs.isPushTokenChanged() }
    }

    @Test
    fun initializePostsInitAndStoresTheAnswer() {
        enqueue(initAnswer("accessToken" to "token-9"))
        ZennenixSDK.integrationId("integration").optionalKey("optional").pushToken("push").initialize()

        val request = nextRequest()!!
        assertEquals("/init", request.path)
        val body = request.body.readUtf8()
        // The appKey comes from the metadata HostApp puts in the package info.
        assertTrue(body, body.contains("\"appKey\":\"app-key\"") && body.contains("\"integrationId\":\"integration\""))
        awaitMain { prefs.getInitResponse()?.accessToken == "token-9" && !prefs.isPushTokenChanged() }
        assertFalse(prefs.isIntegrationIdChanged() || prefs.isOptionalKeyChanged())
    }

    @Test
    fun initIsSentOnlyWhenTheRefreshPeriodIsUp() {
        // The stored answer is stamped now, so within the 3600 s period nothing is sent.
        storeInitAnswer(triggers())
        ZennenixSDK.initialize()
        assertNoInit()

        // Back-dating by 3601 s puts the last request one second past the 3600 s period, so the
        // next initialize posts.
        prefs.setInitRequestTime(System.currentTimeMillis() - 3601_000)
        ZennenixSDK.initialize()
        answerInit()
    }

    @Test
    fun aChangedValueSendsInitOnlyWhenTheAnswerListsItsTrigger() {
        storeInitAnswer(triggers())
        // With no triggers listed nothing is sent, but the integration flag stays set and posts
        // once an answer lists integration_id.
        ZennenixSDK.integrationId("i1").optionalKey("o1").pushToken("p1").initialize()
        assertNoInit()
        assertTrue(prefs.isIntegrationIdChanged())

        storeInitAnswer(triggers("integration_id"))
        ZennenixSDK.initialize()
        // Each answer names the next trigger: after optional_key a push token change stays quiet
        // and an optional key change posts; the push_token answer then lets p3 post.
        answerInit(triggers("optional_key"))

        ZennenixSDK.pushToken("p2").initialize()
        assertNoInit()
        ZennenixSDK.optionalKey("o2").initialize()
        answerInit(triggers("push_token"))

        ZennenixSDK.pushToken("p3").initialize()
        answerInit()
    }

    @Test
    fun aNewLocaleOrAdvertisingIdSendsInitWithItsTrigger() {
        val resolver = ApplicationProvider.getApplicationContext<Context>().contentResolver
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "device-1")
        val locale = Locale.getDefault()
        try {
            // The stored answer is fresh, yet with language and idfa listed the first initialize
            // is expected to post.
            storeInitAnswer(triggers("language", "idfa"))
            ZennenixSDK.initialize()
            answerInit(triggers("language", "idfa"))
            awaitMain { prefs.getAdvertisingId() == "device-1" && prefs.getUserLocale() == locale.toLanguageTag() }
            ZennenixSDK.initialize()
            assertNoInit()

            // A new default locale posts while language is listed; that answer keeps only idfa, so
            // the ANDROID_ID change below posts too.
            Locale.setDefault(Locale.CANADA_FRENCH)
            ZennenixSDK.initialize()
            answerInit(triggers("idfa"))
            awaitMain { prefs.getUserLocale() == "fr-CA" }
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "device-2")
            ZennenixSDK.initialize()
            answerInit()
        } finally {
            // The default locale is JVM-wide, so it is put back for other tests.
            Locale.setDefault(locale)
        }
    }

    @Test
    fun adsFlagIsStoredAndReinitsOnlyWithItsTrigger() {
        ZennenixSDK.configure(ZennenixConfig(false))
        assertNoInit()
        assertFalse(prefs.isAppAdsEnabled())

        storeInitAnswer(triggers())
        ZennenixSDK.configure(ZennenixConfig(true))
        assertNoInit()
        assertTrue(prefs.isAppAdsEnabled())

        // Only with adsEnabled listed does a changed flag post; the same value again sends
        // nothing.
        storeInitAnswer(triggers("adsEnabled"))
        ZennenixSDK.configure(ZennenixConfig(false))
        answerInit()
        ZennenixSDK.configure(ZennenixConfig(false))
        assertNoInit()

        // With no initConditions the new flag is stored without posting.
        storeInitAnswer(initAnswer("initConditions" to null))
        ZennenixSDK.configure(ZennenixConfig(true))
        assertNoInit()
        assertTrue(prefs.isAppAdsEnabled())
    }

    @Test
    fun aHostWithoutMetaDataInitsWithTheDefaults() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // Removes the metadata HostApp filled, so no appKey is found.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData = null
        enqueue(initAnswer())
        ZennenixSDK.initialize()
        val body = nextRequest()!!.body.readUtf8()
        assertTrue(body, body.contains("\"appKey\":\"\""))
    }

    @Test
    fun locationPermissionResultReinitsWhenItChanges() {
        val fine = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        storeInitAnswer(triggers())
        // A permission result posts even with no triggers listed, but only when it changes the
        // stored grant.
        ZennenixSDK.onRequestPermissionsResult(1, fine, intArrayOf(PackageManager.PERMISSION_GRANTED))
        answerInit()
        assertTrue(prefs.isLocationPermissionGranted())

        ZennenixSDK.onRequestPermissionsResult(1, fine, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertNoInit()
        ZennenixSDK.onRequestPermissionsResult(1, fine, intArrayOf(PackageManager.PERMISSION_DENIED))
        answerInit()
        assertFalse(prefs.isLocationPermissionGranted())

        val coarseThenFine = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // A denied coarse entry ahead of a granted fine one still stores the grant as true.
        ZennenixSDK.onRequestPermissionsResult(
                1, coarseThenFine, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        answerInit()
        assertTrue(prefs.isLocationPermissionGranted())
    }

    @Test
    fun aRefusedInitAnswerChangesNothingStored() {
        enqueue("""{"result":false,"resultCode":401,"resultMessage":"missing appKey"}""", 401)
        ZennenixSDK.integrationId("refused").initialize()
        assertEquals("/init", nextRequest()!!.path)
        enqueue(initAnswer("result" to false))
        ZennenixSDK.initialize()
        assertEquals("/init", nextRequest()!!.path)

        // There is nothing stored to wait for, so a fixed pause lets handling finish before
        // checking that neither refusal stored an answer or cleared the flag.
        Thread.sleep(500)
        assertNull(prefs.getInitResponse())
        assertTrue(prefs.isIntegrationIdChanged())
    }
}
