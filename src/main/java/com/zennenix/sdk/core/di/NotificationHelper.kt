package com.zennenix.sdk.core.di

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.R
import com.zennenix.sdk.core.service.models.Notification
import com.zennenix.sdk.core.ui.ZennenixMainActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import javax.inject.Inject

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** This class is responsible for showing the push notification locally
 *
 * @property zennenixDataManager the persistent data manager*/
class NotificationHelper {

    @Inject
    lateinit var zennenixDataManager: ZennenixPreferences

    private val TAG by lazy { NotificationHelper::class.java.simpleName }

    init {
        Zennenix.component.inject(this)
    }

    /** Creates and shows the notification to the user, if the notification instance contains an image,
     * it will show the notification with image.
     *
     * @param notification the notification payload*/
    public fun showNotification(context: Context, notification: Notification) {
        val intent = Intent(context, ZennenixMainActivity::class.java)
        intent.putExtra("notification", notification)
        // false marks that the screen is opened from a tapped notification.
        intent.putExtra("foreground_mode", false)
        showNotificationWithImage(
            context, notification.image?.url, notification.id, intent,
            zennenixDataManager.getNotificationSmallIcon(), notification.title, notification.text,
            R.raw.zennenix_notification, notification.threadId
        )
    }

    /** Clears the disk cache of Glide and loads the image from the URL as a bitmap,
     * after that calls the post notification method*/
    private fun showNotificationWithImage(
        context: Context,
        linkUrl: String?, pushId: Int, intent: Intent, smallIcon: Int,
        contentTitle: String?, message: String, soundResId: Int, groupId: String?
    ) {
        //Clear the disk cache of Glide in background
        GlobalScope.launch {
            // This runs on a background dispatcher because Glide requires clearDiskCache to be
            // called off the main thread. It is not awaited, so it races with the load below.
            Glide.get(context).clearDiskCache()
        }
        // A null linkUrl fails the load, which still posts the notification, only without a large
        // icon.
        Glide.with(context).asBitmap().load(linkUrl).listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?, model: Any?, target: Target<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean {
                postWithBitmap(null)
                // Returning false lets Glide go on to notify the target as usual; the notification
                // has already been posted from here.
                return false
            }

            override fun onResourceReady(
                resource: Bitmap?, model: Any?,
                target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean
            ): Boolean {
                postWithBitmap(resource)
                return false
            }

            private fun postWithBitmap(bitmap: Bitmap?) {
                // The stored color is turned into a string here, and postNotification only checks
                // that string for emptiness before parsing it.
                val notificationColor = zennenixDataManager.getNotificationColor().toString()
                val sound =
                    Uri.parse("android.resource://" + context.packageName + "/" + soundResId)
                postNotification(
                    context,
                    pushId,
                    intent,
                    smallIcon,
                    bitmap,
                    contentTitle,
                    message,
                    notificationColor,
                    sound,
                    groupId
                )
            }
        }).submit(
            256,
            256
        )
    }

    /** Builds the notification to be displayed to the user, the small icon is the system's
     * default app icon if none is configured, and the large icon shows the loaded image if there is one
     *
     * @param pushId the id of the notification
     * @param intent the clicking intent
     * @param smallIcon the small icon drawable resource
     * @param largeIcon the large icon bitmap
     * @param contentTitle the notification title
     * @param message the notification message
     * @param notificationColor the color of the notification, also used for its light
     * @param sound the Uri of the notification sound
     * @param groupId the group id to put this notification inside*/
    fun postNotification(
        context: Context,
        pushId: Int,
        intent: Intent,
        smallIcon: Int,
        largeIcon: Bitmap?,
        contentTitle: String?,
        message: String,
        notificationColor: String,
        sound: Uri,
        groupId: String?
    ) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = ensureNotificationChannel(context, sound, notificationColor, manager)
        val notificationBuilder = NotificationCompat.Builder(context, channelId)

        // An empty title is skipped rather than set, so the notification shows no title line.
        if (!contentTitle.isNullOrEmpty()) {
            notificationBuilder.setContentTitle(contentTitle)
        }
        notificationBuilder.setContentText(message)
        notificationBuilder.setLargeIcon(largeIcon)
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        notificationBuilder.setSound(sound)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
        // 0 means no icon is configured; the system's default app icon stands in, as a
        // notification without a small icon is rejected when posted.
        if (smallIcon != 0) {
            notificationBuilder.setSmallIcon(smallIcon)
        } else {
            notificationBuilder.setSmallIcon(android.R.drawable.sym_def_app_icon)
        }
        if (notificationColor.isNotEmpty()) {
            // Color.parseColor throws IllegalArgumentException for any non-empty string it cannot
            // parse, such as "#GG0000" or a plain integer.
            notificationBuilder.color = Color.parseColor(notificationColor)
            notificationBuilder.setLights(Color.parseColor(notificationColor), 500, 500)
        }
        if (!groupId.isNullOrEmpty()) {
            notificationBuilder.setGroup(groupId)
        }
        // NEW_TASK is needed to start an activity from a non-activity context;
        // EXCLUDE_FROM_RECENTS keeps the opened screen out of the recents list.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        // pushId is also the request code, so each push gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras when the same id is posted again. A repeated
        // pushId also replaces the shown notification in notify. Android 12+ requires a
        // mutability flag for apps targeting it, and throws without one.
        val contentIntent = PendingIntent.getActivity(
            context, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        notificationBuilder.setContentIntent(contentIntent)
        manager.notify(pushId, notificationBuilder.build())
    }

    /** Creates the notification channel named after the application on Android API 26 and above,
     * and returns the channel id
     * @param context a context instance
     * @param soundUri the sound uri of the channel
     * @param notificationColor the light color of the channel
     * @param manager the notification manager instance*/
    private fun ensureNotificationChannel(
        context: Context, soundUri: Uri?,
        notificationColor: String, manager: NotificationManager
    ): String {
        // The app label doubles as channel id and channel name, so renaming the app in a locale
        // changes the id and creates a new channel on API 26+.
        val applicationName = context.applicationInfo.loadLabel(context.packageManager).toString()
        // Below API 26 channels do not exist, and the builder ignores the id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return applicationName
        } else {
            // Creating a channel with an existing id does not change its sound, lights or
            // vibration, so those settings only take effect the first time; later color or sound
            // changes are ignored by the system.
            val channel = NotificationChannel(applicationName, applicationName, NotificationManager.IMPORTANCE_HIGH)
            val attributes =
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
            channel.setSound(soundUri, attributes)
            channel.enableLights(true)
            if (notificationColor.isNotEmpty()) {
                channel.lightColor = Color.parseColor(notificationColor)
            }
            channel.enableVibration(true)
            manager.createNotificationChannel(channel)
        }
        return applicationName
    }
}
