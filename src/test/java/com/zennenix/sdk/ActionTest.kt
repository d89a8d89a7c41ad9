/*
 * Robolectric tests for campaign actions and for PermissionManager, both using the
 * CampaignTestBase fixtures. ActionTest builds a one-template campaign whose image component
 * carries an Action. It then either opens the campaign in TemplateActivity and clicks view 100, or
 * passes the component straight to NotificationActionHandler. Each test checks the request bodies
 * read back by sent, the next started intent and the broadcast extras. PermissionTest runs
 * requestPermissions in Unconfined coroutines, so each call runs up to its first suspension at
 * once, then answers the PermissionActivity it started and reads the Deferred result with
 * getCompleted.
 */
package com.zennenix.sdk

import android.Manifest.permission.*
import android.app.*
import android.content.*
import android.content.Intent.*
import android.content.DialogInterface.*
import android.content.pm.*
import android.content.pm.PackageManager.*
import android.net.Uri
import android.view.View
import com.zennenix.sdk.core.di.*
import com.zennenix.sdk.core.service.models.*
import java.io.File
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog

class ActionTest : CampaignTestBase() {
    /**
     * Finds the single USER_INTERACTION broadcast so far and reads its extra ending in key, such
     * as VALUE or TYPE; single throws if there is none or more than one.
     */
    fun broadcast(key: String) = shadowOf(app).broadcastIntents.single { it.action == "com.zennenix.sdk.action.USER_INTERACTION" }
        .getStringExtra("com.zennenix.sdk.USER_INTERACTION_ACTION_$key")
    /**
     * The value defaults to empty, so actions such as screenshot or info need only their type.
     */
    fun withAction(type: String, value: String = "") = campaign(listOf(template(0, Action("fb", type, value))))
    /**
     * View 100 is template 0's image component, the one that carries the action.
     */
    fun tapped(type: String, value: String = "") = open(withAction(type, value)).apply { findViewById<View>(100).performClick() }
    /**
     * Skips the screen and hands the first template's first component, the image with the action,
     * to the handler with host as the activity.
     */
    fun click(type: String, value: String = "") = withAction(type, value).let { val t = it.templates!![0]
        NotificationActionHandler().handleNotificationClick(host, it, t, t.components[0])
    }

    @Test
    fun tappedCallIsReportedAndDials() {
        // Queues answers for two interactions, a view and a click, which sent(2) reads back.
        answering(2)
        val screen = tapped("call", "+4930123")
        val click = sent(2).single { it["interactionType"] == "click" }
        // componentId comes back as 100.0 because Gson parses JSON numbers into a Map as Double.
        assertEquals(listOf("call", "+4930123", 100.0, "fb", "t0"), listOf("actionType", "actionValue", "componentId", "feedbackValue", "templateId").map(click::get))
        // Dialling passes the number in the broadcast, starts ACTION_DIAL on a tel: URI and
        // finishes the template screen.
        assertEquals(listOf("+4930123", ACTION_DIAL, "tel:+4930123", true), started.run { listOf(broadcast("VALUE"), action, "$data", screen.isFinishing) })
    }

    @Test
    fun urlOpensOnceInCustomTabElseBrowser() {
        storeIconAndColour()
        // Each call clicks a url action and reads the next started intent's action, data, package
        // and keep-alive class, then reads started again; that last value must be null, so each
        // url starts exactly one activity.
        val opened = { url: String -> click("url", url)
            started.run { listOf(action, "$data", `package`, getParcelableExtra<Intent>("android.support.customtabs.extra.KEEP_ALIVE")?.component?.className, started) } }
        // With no Custom Tabs provider, the padded url is trimmed and opened as a plain
        // ACTION_VIEW with no package.
        assertEquals(listOf(ACTION_VIEW, "http://a.com", null, null, null), opened(" http://a.com "))
        val tabs = ComponentName("b", "Tabs")
        // Registers package b as an http browser that also owns a CustomTabsService, so it counts
        // as a Custom Tabs provider.
        shadowOf(app.packageManager).run {
            addResolveInfoForIntent(Intent(ACTION_VIEW, Uri.parse("http://")), ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "b" } })
            addServiceIfNotPresent(tabs)
            addIntentFilterForService(tabs, IntentFilter("android.support.customtabs.action.CustomTabsService"))
        }
        // Now the view intent is bound to package b and carries a keep-alive intent naming
        // DummyService.
        assertEquals(listOf(ACTION_VIEW, "http://b.com", "b", DummyService::class.java.name, null), opened("http://b.com"))
    }

    @Test
    fun pushOnlyCloseRunsAtOnce() {
        hostGoneWithLauncher()
        answering(2)
        // A push-only campaign has no templates, and its close action runs as soon as the screen
        // opens.
        val screen = open(campaign(push = PushOnlyContent(Action("fb", "close", ""), "p1")))
        // Both the view and the click are reported with the push-only content id; sorting removes
        // any dependence on order.
        assertEquals(listOf("click p1", "view p1"), sent(2).map { "${it["interactionType"]} ${it["pushOnlyContentId"]}" }.sorted())
        // Close is broadcast as TYPE, the screen finishes and the launcher activity Host is
        // started, because the host was marked gone.
        assertEquals(listOf("close", true, "Host"), listOf(broadcast("TYPE"), screen.isFinishing, started.component!!.className))
    }

    @Test
    fun feedbackChoicesSendTheirValues() {
        // Negative choices are dialog buttons clicked directly; non-negative ones are list
        // indexes, reached through the negative button.
        for ((value, choice) in listOf("infoLike" to BUTTON_POSITIVE, "infoClose" to BUTTON_NEUTRAL, "infoHideAlways" to 0, "infoHideIrrelevant" to 1, "infoHideDisturbing" to 2)) {
            answering(2)
            click("info")
            getLatestAlertDialog().getButton(if (choice >= 0) BUTTON_NEGATIVE else choice).performClick()
            idle()
            // The list item is picked by its index, for example 2 for infoHideDisturbing.
            if (choice >= 0) shadowOf(getLatestAlertDialog()).clickOnItem(choice)
            // The feedback interaction carries the chosen value and no actionValue.
            assertTrue(value, sent(2).any { it["feedbackValue"] == value && it["actionValue"] == null })
            val thanks = getLatestAlertDialog()
            // Every choice except infoClose shows a thank-you dialog, which one second of looper
            // time later is closed.
            assertEquals(value, value != "infoClose", thanks.isShowing)
            idle(1)
            assertFalse(thanks.isShowing)
        }
    }

    @Test
    fun screenshotIsSavedWhenStorageIsGranted() {
        tapped("screenshot")
        // Tapping screenshot asks for storage permission through PermissionActivity, and the
        // request is answered as granted.
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), shadowOf(answerPermissions(PERMISSION_GRANTED)).lastRequestedPermission.requestedPermissions.toList())
        val shot = { app.getSystemService(NotificationManager::class.java).activeNotifications.singleOrNull { it.id == 5589 } }
        awaitMain { shot() != null }
        // The notification's tap intent holds the saved file's path, and that file must not be
        // empty.
        assertTrue(File(shadowOf(shot()!!.notification.contentIntent).savedIntent.data!!.path!!).length() > 0)
    }
}

class PermissionTest : CampaignTestBase() {
    /**
     * One manager serves all requests in a test, so the tests see how it queues them.
     */
    val manager = PermissionManager()
    /**
     * Unconfined starts the request on the calling thread, so it has already asked before request
     * returns; getCompleted throws if the Deferred is not done.
     */
    fun request(vararg p: String) = GlobalScope.async(Dispatchers.Unconfined) { manager.requestPermissions(host, arrayOf(*p)) }

    @Test
    fun requestReturnsGrantsAndDenials() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val result = request(ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE, CAMERA)
        // Location is granted up front, so only storage and camera reach the screen, and the two
        // answers line up with those two.
        val screen = answerPermissions(PERMISSION_GRANTED, PERMISSION_DENIED)
        assertEquals(listOf(listOf(WRITE_EXTERNAL_STORAGE, CAMERA), true), listOf(shadowOf(screen).lastRequestedPermission.requestedPermissions.toList(), screen.isFinishing))
        // Granted holds both the pre-granted permission and the newly granted one, and camera is
        // denied.
        assertEquals(PermissionRequestResult(setOf(ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE), setOf(CAMERA)), result.getCompleted())
    }

    @Test
    fun allAlreadyGrantedReturnsAtOnce() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, CAMERA)
        // When all permissions are already granted, the Deferred completes with no screen, so no
        // activity is started.
        assertEquals(PermissionRequestResult(listOf(ACCESS_FINE_LOCATION, CAMERA), emptyList()), request(ACCESS_FINE_LOCATION, CAMERA).getCompleted())
        idle()
        assertNull(started)
    }

    @Test
    fun aCancelledRequestLeavesTheNextOneFree() {
        // The cancelled request must not hold the manager, or next would never complete and
        // getCompleted would throw.
        request(CAMERA).cancel()
        val next = request(WRITE_EXTERNAL_STORAGE)
        answerPermissions(PERMISSION_GRANTED)
        assertEquals(PermissionRequestResult(setOf(WRITE_EXTERNAL_STORAGE), setOf()), next.getCompleted())
    }

    @Test
    fun requestsWhileOneRunsWaitForIt() {
        val first = request(CAMERA)
        val beforeScreen = request(WRITE_EXTERNAL_STORAGE)
        var whileAsking: Deferred<PermissionRequestResult>? = null
        answerPermissions(PERMISSION_GRANTED) { whileAsking = request(ACCESS_FINE_LOCATION) }
        // first opens the screen, beforeScreen is made before it opens and whileAsking while it is
        // open; all three complete with the first request's result, CAMERA granted.
        assertEquals(List(3) { PermissionRequestResult(setOf(CAMERA), setOf()) }, listOf(first, beforeScreen, whileAsking!!).map { it.getCompleted() })
    }
}
