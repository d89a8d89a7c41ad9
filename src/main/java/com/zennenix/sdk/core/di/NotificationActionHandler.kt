/*
 * Routes a tap on a shown notification element to its effect and reports it.
 * handleNotificationClick takes the action from the tapped template component or from push-only
 * content, sends a CLICK interaction, broadcasts the action inside the host app, then switches on
 * the action type to dial, open a URL, close the screen, save a screenshot or open the feedback
 * dialogs. Push-only content also sends a VIEW interaction before the CLICK. The feedback dialogs
 * lead from an info dialog to either a thanks dialog or a list of negative reasons, and each
 * choice sends a CLICK carrying a feedback code. Most actions cast the Context to Activity, so
 * callers must pass an Activity for them.
 */
package com.zennenix.sdk.core.di

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Handler
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.R
import com.zennenix.sdk.core.service.models.Action
import com.zennenix.sdk.core.service.models.Component
import com.zennenix.sdk.core.service.models.Notification
import com.zennenix.sdk.core.service.models.Template
import com.zennenix.sdk.core.service.models.hasPushOnlyContent
import com.zennenix.sdk.core.service.models.hasTemplate
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NotificationActionHandler {

    /**
     * All five collaborators are lateinit and are set by the inject call in init; reading one
     * before that throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var zennenixPermissionManager: PermissionManager

    @Inject
    lateinit var zennenixNotificationManager: NotificationHelper

    @Inject
    lateinit var zennenixUtils: DeviceInfo

    @Inject
    lateinit var zennenixApiManager: ZennenixClient

    @Inject
    lateinit var zennenixDataManager: ZennenixPreferences

    private val TAG by lazy { NotificationActionHandler::class.java.simpleName }

    /**
     * Codes sent as the last argument of sendUserInteraction; the three NEGATIVE values match
     * positions 0, 1 and 2 of the negative reason list.
     */
    private enum class FeedbackChoice private constructor(val feedbackValue: String) {
        FEEDBACK_INFO_POSITIVE("infoLike"),
        FEEDBACK_INFO_CLOSE("infoClose"),
        FEEDBACK_INFO_NEGATIVE_ALWAYS("infoHideAlways"),
        FEEDBACK_INFO_NEGATIVE_IRRELEVANT("infoHideIrrelevant"),
        FEEDBACK_INFO_NEGATIVE_DISTURBING("infoHideDisturbing"),
        FEEDBACK_INFO_CANCEL("infoHideCancel")
    }

    enum class ContentType(val type: String) {
        IMAGE("image"),
        WEB("web")
    }

    /**
     * Strings compared with Action.type in handleNotificationClick; a null or unmatched type runs
     * no local effect, but the click is still reported and, if an action exists, broadcast.
     */
    enum class ActionType(val type: String) {
        CALL("call"),
        CLOSE("close"),
        INFO("info"),
        SCREENSHOT("screenshot"),
        URL("url")
    }

    init {
        /*
         * Initialize all the injectable objects of Dagger2
         */
        Zennenix.component.inject(this)
    }

    /**
     * Precondition: when the notification has a template, both template and component must be
     * non-null, because the force-unwraps throw NullPointerException otherwise; the component's
     * action may still be null.
     */
    fun handleNotificationClick(
        context: Context,
        notification: Notification,
        template: Template?,
        component: Component?
    ) {
        val transactionId = notification.transactionId
        val pushOnlyContentId: String?
        val componentsAction: Action?
        val templateId: String?
        val pushOnlyOrComponentId: Int?
        if (notification.hasTemplate()) {
            templateId = template!!.id
            componentsAction = component?.action
            pushOnlyOrComponentId = component!!.id
            pushOnlyContentId = null
        } else if (notification.hasPushOnlyContent()) {
            // Push-only path: a VIEW interaction with only the content id is sent here, before the
            // CLICK below, so one tap produces two reports.
            val pushOnlyObject = notification.pushOnlyContent!!
            pushOnlyContentId = pushOnlyObject.id
            componentsAction = pushOnlyObject.action
            zennenixApiManager.sendUserInteraction(
                transactionId,
                DeviceInfo.AdEventType.VIEW.type,
                null,
                null,
                pushOnlyObject.id,
                null,
                null,
                null
            )
            templateId = null
            pushOnlyOrComponentId = null
        } else {
            // Neither template nor push-only content: a CLICK is still sent with every id and
            // action field null, and nothing is broadcast or run.
            componentsAction = null
            pushOnlyContentId = null
            templateId = null
            pushOnlyOrComponentId = null
        }
        val action = componentsAction?.type
        val actionValue = componentsAction?.value
        val clickedUserFeedbackType = componentsAction?.feedbackValue
        // Example: push-only content "p1" with a url action sends (transactionId, CLICK, "url",
        // its value, "p1", null, null, feedback); a template tap sends the template and component
        // ids instead of the content id.
        zennenixApiManager.sendUserInteraction(
            transactionId,
            DeviceInfo.AdEventType.CLICK.type,
            action,
            actionValue,
            pushOnlyContentId,
            templateId,
            pushOnlyOrComponentId,
                clickedUserFeedbackType
        )
        if (componentsAction != null) {
            broadcastUserInteraction(context, componentsAction)
        }
        // The report and broadcast are issued before any action below runs.
        when (action) {
            ActionType.CALL.type -> {
                closeActivity(context)
                // A call action must carry a value, or the force-unwrap throws; the screen is
                // finished before dialing.
                zennenixUtils.dialNumber(context, componentsAction!!.value!!, 2)
            }

            ActionType.URL.type -> {
                closeActivity(context)
                // Uri.parse does not validate, so any string value is passed on to the Custom Tab.
                val uri = Uri.parse(componentsAction!!.value)
                openCustomTab(context, uri, 1)
            }

            ActionType.INFO.type -> {
                // The info action keeps the screen open and shows the feedback dialog over it.
                showInfoFeedbackDialog(context, notification, template, component)
            }

            ActionType.CLOSE.type -> closeActivity(context)

            ActionType.SCREENSHOT.type -> {

                // The permission request runs in a coroutine launched in GlobalScope; the
                // screenshot is saved only if WRITE_EXTERNAL_STORAGE is in the granted list.
                GlobalScope.launch {
                    val activity = context as Activity
                    val permissionResult = zennenixPermissionManager.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    )

                    for (grantedPermission in permissionResult.grantedPermissions) {
                        if (grantedPermission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                            saveScreenshot(context)
                        }
                    }
                    for (deniedPermission in permissionResult.deniedPermissions) {
                        if (deniedPermission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                            // The tag is read here, but nothing is reported for a denied permission
                            TAG
                        }
                    }
                }
            }
        }
    }

    /*
         Helper Methods
     */

    private fun openCustomTab(context: Context, uri: Uri, requestCode: Int) {
        val builder = CustomTabsIntent.Builder()
        builder.setShowTitle(true)
        builder.enableUrlBarHiding()
        // Color.parseColor accepts only forms such as #RRGGBB, #AARRGGBB or a color name, and
        // throws IllegalArgumentException for any other stored value.
        builder.setToolbarColor(Color.parseColor(zennenixDataManager.getNotificationColor().toString()))
        builder.setStartAnimations(context, R.anim.enter_anim, R.anim.exit_anim)
        // Exit uses the same two animations in swapped order, so closing reverses the opening
        // transition.
        builder.setExitAnimations(context, R.anim.exit_anim, R.anim.enter_anim)

        val customTabsIntent = builder.build()
        CustomTabsHelper.addKeepAliveExtra(context, customTabsIntent.intent)
        CustomTabActivityHelper.launchUrl(
            context as Activity,
            customTabsIntent,
            uri,
            object : CustomTabActivityHelper.CustomTabCallback {
                override fun onFallback(activity: Activity, uri: Uri) {
                    // Without a browser that offers Custom Tabs, the URI opens in the browser
                    // instead, using the request code given by the caller.
                    openInBrowser(context, uri, requestCode)
                }
            })
    }

    private fun openInBrowser(context: Context, uri: Uri, requestCode: Int) {
        // Trimming before parsing again keeps surrounding whitespace out of the scheme and path.
        val sanitizedUri = Uri.parse(uri.toString().trim())
        val webIntent = Intent(Intent.ACTION_VIEW, sanitizedUri)
        // NEW_TASK starts the browser in its own task; CLEAR_TOP removes activities above an
        // existing instance.
        webIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        ActivityCompat.startActivityForResult(
            context as Activity, webIntent, requestCode, null
        )
    }

    private fun showNegativeFeedbackDialog(
        context: Context,
        notification: Notification,
        template: Template?,
        component: Component?
    ) {
        // The item order sets the index given to the click lambda, which the when below maps to
        // feedback codes, so the two lists must change together.
        val items = arrayOf(
            context.getString(R.string.feedback_info_negativeAlways),
            context.getString(R.string.feedback_info_negativeIrrelevant),
            context.getString(R.string.feedback_info_negativeDisturbing)
        )
        zennenixUtils.createChoiceDialog(
            context, R.string.feedback_info_negative,
            null,
            null,
            null,
            R.string.feedback_info_cancel, items
        ) { dialog, item ->

            dialog.dismiss()
            // The thanks dialog is shown before the choice is reported.
            showThanksDialog(context)

            // Any index outside 0 to 2 sends a null feedback value.
            val clickedUserFeedbackType = when (item) {
                0 -> FeedbackChoice.FEEDBACK_INFO_NEGATIVE_ALWAYS.feedbackValue
                1 -> FeedbackChoice.FEEDBACK_INFO_NEGATIVE_IRRELEVANT.feedbackValue
                2 -> FeedbackChoice.FEEDBACK_INFO_NEGATIVE_DISTURBING.feedbackValue
                else -> null
            }

            val actionType = component?.action?.type
            val componentId = component?.id
            val viewType = DeviceInfo.AdEventType.CLICK.type
            val templateId = template?.id

            // Feedback is sent in the last argument, the feedback slot of a normal click.
            zennenixApiManager.sendUserInteraction(
                notification.transactionId,
                viewType,
                actionType,
                null,
                null,
                templateId,
                componentId,
                clickedUserFeedbackType
            )
        }
    }

    /**
     * Finishes the hosting activity, then asks zennenixUtils to launch the app when
     * Zennenix.isAppAlive is false.
     */
    private fun closeActivity(context: Context) {
        (context as Activity).finish()
        if (!Zennenix.isAppAlive) {
            // These values are evaluated but not used
            TAG
            StringBuilder("isAppAlive: ").append(Zennenix.isAppAlive)
            zennenixUtils.launchApp()
        }
    }

    /**
     * Every exception from capture, saving or posting is caught and only printed, so a failed
     * screenshot posts no notification and the caller sees no error.
     */
    private fun saveScreenshot(activity: Activity) {
        try {

            // Only the view with id templateConstraintLayout is captured; findViewById returns
            // null if the layout lacks it.
            val view = activity.findViewById<View>(R.id.templateConstraintLayout)
            val background = zennenixUtils.captureView(view, Color.parseColor("#fff5f5f5"))

            val screenshotFile = zennenixUtils.saveScreenshot(activity, background)

            // Uri.fromFile yields a file scheme URI for the saved image, which the notification
            // intent carries with a JPEG type.
            val imageUri = Uri.fromFile(screenshotFile)

            // Show a notification after it is saved
            val intent = Intent().setDataAndType(imageUri, "image/jpeg")
            val color = zennenixDataManager.getNotificationColor().toString()
            val iconId = zennenixDataManager.getNotificationSmallIcon()
            val defaultSound =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val title = activity.resources.getString(R.string.screenshot_notification_title)
            val message = activity.resources.getString(R.string.screenshot_notification_text)

            zennenixNotificationManager.postNotification(
                activity,
                5589,
                intent,
                iconId,
                background,
                title,
                message,
                color,
                defaultSound,
                null

            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Setting the package limits delivery to receivers in the host app; each extra is null when
     * the matching action field is null.
     */
    private fun broadcastUserInteraction(context: Context, action: Action?) {
        val intent = Intent()
        intent.action = "com.zennenix.sdk.action.USER_INTERACTION"
        intent.putExtra("com.zennenix.sdk.USER_INTERACTION_ACTION_TYPE", action?.type)
        intent.putExtra("com.zennenix.sdk.USER_INTERACTION_ACTION_VALUE", action?.value)
        intent.putExtra("com.zennenix.sdk.USER_INTERACTION_ACTION_FEEDBACK_VALUE", action?.feedbackValue)
        intent.`package` = context.packageName
        context.sendBroadcast(intent)
    }

    /**
     * The thanks dialog dismisses itself after 1000 ms; the dismiss listener removes the pending
     * runnable, so closing it earlier leaves no callback to run.
     */
    private fun showThanksDialog(context: Context) {
        val alertDialog =
            zennenixUtils.createAlertDialog(context, R.string.feedback_info_thanks, null, null, null, null, null)
        // Handler() with no argument binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread.
        val handler = Handler()
        val runnable = Runnable {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss()
            }
        }

        handler.postDelayed(runnable, 1000)

        alertDialog.setOnDismissListener {
            handler.removeCallbacks(runnable)
        }
    }

    private fun showInfoFeedbackDialog(
        context: Context,
        notification: Notification,
        template: Template?,
        component: Component?
    ) {


        // The dialog has three buttons; the when below handles BUTTON_NEUTRAL, BUTTON_NEGATIVE and
        // BUTTON_POSITIVE, and any other value only dismisses it.
        zennenixUtils.createAlertDialog(
            context, R.string.feedback_info_title, R.string.feedback_info_message,
            R.string.feedback_info_positive, R.string.feedback_info_close,
            R.string.feedback_info_negative
        ) { dialog, which ->

            dialog.dismiss()

            var viewType: String
            var actionType: String?
            var clickedUserFeedbackType: String
            var componentId: Int?
            var templateId: String?

            when (which) {
                // Neutral reports infoClose with the component's action type and ids, and shows no
                // thanks dialog.
                DialogInterface.BUTTON_NEUTRAL -> {
                    actionType = component?.action?.type
                    clickedUserFeedbackType = FeedbackChoice.FEEDBACK_INFO_CLOSE.feedbackValue
                    componentId = component?.id
                    viewType = DeviceInfo.AdEventType.CLICK.type
                    templateId = template?.id

                    zennenixApiManager.sendUserInteraction(
                        notification.transactionId,
                        viewType,
                        actionType,
                        null,
                        null,
                        templateId,
                        componentId,
                        clickedUserFeedbackType
                    )
                }

                // Negative reports nothing yet; the report is sent once a reason is chosen in the
                // next dialog.
                DialogInterface.BUTTON_NEGATIVE -> showNegativeFeedbackDialog(context, notification, template, component)

                // Positive shows the thanks dialog, then reports infoLike with the same fields as
                // the neutral case.
                DialogInterface.BUTTON_POSITIVE -> {
                    showThanksDialog(context)

                    actionType = component?.action?.type
                    clickedUserFeedbackType = FeedbackChoice.FEEDBACK_INFO_POSITIVE.feedbackValue
                    componentId = component?.id
                    viewType = DeviceInfo.AdEventType.CLICK.type
                    templateId = template?.id

                    zennenixApiManager.sendUserInteraction(
                        notification.transactionId,
                        viewType,
                        actionType,
                        null,
                        null,
                        templateId,
                        componentId,
                        clickedUserFeedbackType
                    )
                }
            }
        }
    }
}
