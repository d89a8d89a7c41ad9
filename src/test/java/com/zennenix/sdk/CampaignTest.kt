/*
 * CampaignTestBase holds the fixtures that the campaign, action and permission tests share. It
 * builds campaign Notifications and Templates, opens TemplateActivity and queues interaction
 * answers. It also reads back sent bodies, fakes a host that is gone, stores icon and colour, and
 * answers a PermissionActivity. NotificationTest posts a campaign through NotificationHelper, with
 * its image fetched from the test server, and checks the channel and the notification's fields.
 * TemplateTest follows a tap from ZennenixMainActivity, through the host's relaunch, to the paged
 * template screen.
 */
package com.zennenix.sdk

import android.app.NotificationManager
import android.content.*
import android.content.res.Resources
import android.graphics.*
import android.os.Looper
import android.view.View
import android.view.View.*
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat.EXTRA_TEXT
import androidx.core.app.NotificationCompat.EXTRA_TITLE
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.zennenix.sdk.core.*
import com.zennenix.sdk.core.di.NotificationHelper
import com.zennenix.sdk.core.service.models.*
import com.zennenix.sdk.core.ui.*
import com.zennenix.sdk.core.ui.permission.PermissionActivity
import com.zennenix.sdk.core.ui.template.TemplateActivity
import java.time.Duration
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
abstract class CampaignTestBase {
    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so every read gives the
     * next one, or null.
     */
    val started get() = shadowOf(app).nextStartedActivity
    /**
     * Built on first use, so tests that never touch host create no activity.
     */
    val host by lazy { Robolectric.buildActivity(android.app.Activity::class.java).setup().get() }

    /** "t[i]": image 100+i (shown after 3 s) with [action], web view 200+i (after 6 s). */
    fun template(i: Int, action: Action? = null) = Template(listOf(Component(action, 3.0, 0.2, 0.2, 100 + i, "image", "data:,", 0.7, 0.4),
        Component(null, 6.0, 0.5, 0.9, 200 + i, "web", "data:,", 0.5, 0.1)), "t$i", null, "s")

    fun campaign(templates: List<Template>? = null, push: PushOnlyContent? = null) =
        Notification(0.0, 7, null, push, "ZennenixNotification", templates, "text", null, "title", "tx")

    /**
     * The default intent is the one a tap delivers; TemplateTest passes the relaunch intent
     * instead.
     */
    fun open(n: Notification, intent: Intent = Intent(app, TemplateActivity::class.java).putExtra("notification", n)) =
        Robolectric.buildActivity(TemplateActivity::class.java, intent).setup().get()

    /** Lets [n] interactions be sent and answered. */
    fun answering(n: Int) = storeInitAnswer(initAnswer()).also { repeat(n) { enqueue("{}") } }

    /**
     * Takes the next n requests in arrival order; callers sort or search them because that order
     * is not fixed.
     */
    fun sent(n: Int) = List(n) { Gson().fromJson(nextRequest()!!.body.readUtf8(), Map::class.java) }

    fun hostGoneWithLauncher() = shadowOf(app.packageManager).run {
        // With isAppAlive false and a launcher activity named Host, closing or tapping a campaign
        // starts Host.
        Zennenix.isAppAlive = false
        val host = ComponentName(app.packageName, "Host").also { addActivityIfNotPresent(it) }
        addIntentFilterForActivity(host, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /** Stores the host's icon and colour, a string resource holding #FF6600 as the README asks. */
    fun storeIconAndColour() = NotificationHelper().zennenixDataManager.run {
        setNotificationSmallIcon(android.R.drawable.ic_dialog_info)
        val res = resources
        // Wraps the resources so string id 1 resolves to #FF6600, and setNotificationColor then
        // stores id 1.
        resources = object : Resources(res.assets, res.displayMetrics, res.configuration) {
            override fun getString(id: Int) = if (id == 1) "#FF6600" else super.getString(id)
        }
        setNotificationColor(1)
    }

    /**
     * Advances the main looper clock by seconds and runs what falls due; 0 runs only what is due
     * now.
     */
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Opens the screen a request started, runs [meanwhile], then answers [results]. */
    fun answerPermissions(vararg results: Int, meanwhile: () -> Unit = {}): PermissionActivity {
        awaitMain { shadowOf(app).peekNextStartedActivity() != null }
        // Builds the PermissionActivity from the intent the request started, so it receives that
        // request.
        val screen = Robolectric.buildActivity(PermissionActivity::class.java, started).setup().get()
        idle()
        meanwhile()
        // Answers with the screen's own request code and permissions, with results in the same
        // order.
        shadowOf(screen).lastRequestedPermission.run { screen.onRequestPermissionsResult(requestCode, requestedPermissions, results) }
        idle()
        return screen
    }
}

class NotificationTest : CampaignTestBase() {
    val manager = app.getSystemService(NotificationManager::class.java)
    /**
     * A fresh path per instance ties the image request to this test.
     */
    val path = "/${System.nanoTime()}.png"
    val note = campaign().copy(image = Image("image", server.url(path).toString()))

    fun show(image: MockResponse): android.app.Notification {
        // The image answer is queued first because showNotification fetches the image at once,
        // which the next line checks.
        server.enqueue(image)
        NotificationHelper().showNotification(app, note)
        assertEquals(path, nextRequest()!!.path)
        awaitMain { manager.activeNotifications.isNotEmpty() }
        return manager.activeNotifications.single().notification
    }

    @Test
    fun showNotificationPostsCampaignWithImage() {
        storeIconAndColour()
        // A 4x4 PNG serves as the large icon.
        val png = Buffer().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it.outputStream()) }
        val n = show(MockResponse().setBody(png))
        val channel = manager.getNotificationChannel(n.channelId)
        val tap = shadowOf(n.contentIntent).savedIntent
        // Checks the channel name and sound, title, text, the stored icon and colour, the large
        // icon, and that a tap opens ZennenixMainActivity with the campaign.
        assertEquals(listOf(app.packageName, "android.resource://${app.packageName}/${R.raw.zennenix_notification}", "title", "text",
            android.R.drawable.ic_dialog_info, Color.parseColor("#FF6600"), true, ZennenixMainActivity::class.java.name, note),
            listOf(channel.name, "${channel.sound}", n.extras.getString(EXTRA_TITLE), n.extras.getString(EXTRA_TEXT), n.smallIcon.resId, n.color,
                n.getLargeIcon() != null, tap.component!!.className, tap.getParcelableExtra<Notification>("notification")))
    }

    @Test
    fun failedImageLoadPostsWithoutIt() = show(MockResponse().setResponseCode(404)).run {
        assertNull(getLargeIcon())
        // No icon is stored: the system's default app icon stands in.
        assertEquals(android.R.drawable.sym_def_app_icon, smallIcon.resId)
    }
}

class TemplateTest : CampaignTestBase() {

    @Test
    fun tapRelaunchesHostAndShowsPages() {
        hostGoneWithLauncher()
        var sound: ShadowMediaPlayer? = null
        // Every media file reports 60 s, and the created player is kept so the test can check that
        // the sound started.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> sound = shadow }
        val n = campaign(List(3) { template(it) })
        // In foreground mode with the host gone, the main activity finishes and starts Host with
        // the campaign.
        val main = Robolectric.buildActivity(ZennenixMainActivity::class.java, Intent(app, ZennenixMainActivity::class.java)
            .putExtra("notification", n).putExtra("foreground_mode", true)).create().get()
        val intent = started
        assertEquals(listOf(true, "Host", n), listOf(main.isFinishing, started.component!!.className, intent.getParcelableExtra<Notification>("notification")))

        // Queues one view interaction per page.
        answering(3)
        val screen = open(n, intent)
        assertEquals(listOf(R.anim.enter_anim, ShadowMediaPlayer.State.STARTED), listOf(shadowOf(screen).pendingTransitionEnterAnimationResourceId, sound!!.state))
        val views = listOf(100, 200).map { screen.findViewById<View>(it) }
        assertEquals(listOf(listOf(0.4f, 0.2f, 0f, 0.8f), listOf(0.1f, 0.5f, 0.95f, 0.5f)), views.map {
            (it.layoutParams as ConstraintLayout.LayoutParams).run { listOf(matchConstraintPercentWidth, matchConstraintPercentHeight, horizontalBias, verticalBias) } })
        // At 0 s both components are hidden, at 3 s the image shows, and 3 s later the web view
        // shows too.
        assertEquals(listOf(listOf(INVISIBLE, INVISIBLE), listOf(VISIBLE, INVISIBLE), listOf(VISIBLE, VISIBLE)), listOf(0L, 3L, 3L).map { idle(it); views.map { it.visibility } })

        val pager = screen.findViewById<ViewPager>(R.id.pager)
        val (left, right) = listOf(R.id.pager_left_arrow, R.id.pager_right_arrow).map { screen.findViewById<View>(it) }
        // Scrolls are reported on draw.
        val tap = { arrow: View? -> arrow?.performClick(); idle(1); pager.computeScroll(); "${pager.currentItem}${if (left.isShown) "<" else ""}${if (right.isShown) ">" else ""}" }
        // The screen starts on page 0 with only a right arrow; left there does nothing, and right
        // moves to 1 and then to 2, where the right arrow hides and a further right press changes
        // nothing, so left returns to 1.
        assertEquals(listOf("0>", "0>", "1<>", "2<", "2<", "1<>"), listOf(null, left, right, right, right, left).map(tap))
        assertEquals(listOf("view t0", "view t1", "view t2"), sent(3).map { "${it["interactionType"]} ${it["templateId"]}" }.sorted())
        // No fourth request: page 1 is reported once though it was shown twice.
        assertNull(nextRequest(1))
    }
}
