/*
 * Checks that Zennenix.isAppAlive follows a host activity, true once it is created and false once
 * it is destroyed.
 */
package com.zennenix.sdk

import android.app.Activity
import com.zennenix.sdk.core.Zennenix
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class StartTest {

    class HostActivity : Activity()

    @Test
    fun hostActivityLifecycleMovesIsAppAlive() {
        val host = Robolectric.buildActivity(HostActivity::class.java).create()
        assertTrue(Zennenix.isAppAlive)
        host.destroy()
        assertFalse(Zennenix.isAppAlive)
    }
}
