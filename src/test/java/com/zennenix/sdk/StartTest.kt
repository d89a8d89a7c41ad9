package com.zennenix.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import com.zennenix.sdk.core.Zennenix
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StartTest.HostApp::class)
class StartTest {

    /** Robolectric builds the manifest's receivers before onCreate, a device only per broadcast. */
    class HostApp : Application() {
        override fun attachBaseContext(base: Context) {
            super.attachBaseContext(base)
            ZennenixSDK.application(this)
        }
    }

    class HostActivity : Activity()

    @Test
    fun hostActivityLifecycleMovesIsAppAlive() {
        val host = Robolectric.buildActivity(HostActivity::class.java).create()
        assertTrue(Zennenix.isAppAlive)
        host.destroy()
        assertFalse(Zennenix.isAppAlive)
    }
}
