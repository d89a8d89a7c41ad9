package com.zennenix.sdk.core.di

import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import com.zennenix.sdk.core.Zennenix
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.gson.Gson
import dagger.Lazy
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager

/**
 * Device, time and UI helpers shared by the SDK; one instance is provided for the whole component.
 */
class DeviceInfo {

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var gson: Gson

    /** Lazy, because ZennenixPreferences is itself injected with this class. */
    @Inject
    lateinit var zennenixDataManager: Lazy<ZennenixPreferences>

    enum class AppState { FOREGROUND, BACKGROUND }

    enum class AdEventType(val type: String) {
        VIEW("view"),
        CLICK("click")
    }

    /** Each state equals its ordinal, so values()[state] gives the state back. */
    enum class ConnectionState(val state: Int) {
        DISCONNECTED(0),
        CONNECTED(1)
    }

    enum class PermissionState(val status: Int) {
        NOT_DETERMINED(0),
        DENIED(1),
        GRANTED(2)
    }

    object GeofenceErrors {
        fun getErrorMessage(context: Context, e: Exception): String =
            if (e is ApiException) getErrorMessage(context, e.statusCode)
            else e.localizedMessage ?: e.toString()

        fun getErrorMessage(context: Context, errorCode: Int): String = when (errorCode) {
            GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> "Geofence service is not available now"
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> "Your app has registered too many geofences"
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS ->
                "You have provided too many PendingIntents to the addGeofences() call"
            else -> "Geofence error $errorCode: ${GeofenceStatusCodes.getStatusCodeString(errorCode)}"
        }
    }

    init {
        Zennenix.component.inject(this)
    }

    /** Server intervals and periods are in seconds. */
    fun toMillis(seconds: Double): Long = (seconds * 1000).toLong()

    fun getCurrentTimeMillis(): Long = System.currentTimeMillis()

    /** Devices below Lollipop get no background beacon, location or Wi-Fi work. */
    fun isLegacyDevice(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP

    /** Switches the beacon manager between its foreground and background scan periods. */
    fun setAppState(state: AppState) {
        BeaconManager.getInstanceForApplication(context)
            .setBackgroundMode(state == AppState.BACKGROUND)
    }

    fun formatDate(timeMillis: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(Date(timeMillis))

    fun containsIgnoreCase(values: Collection<String>, value: String): Boolean =
        values.any { it.equals(value, ignoreCase = true) }

    /**
     * Keys each beacon as "major:minor" and stamps major, minor and the sighting time into its
     * extra data fields; beacons without integer major and minor are left out.
     */
    fun filterBeacons(beacons: List<Beacon>): Map<String, Beacon> {
        val now = getCurrentTimeMillis()
        return beacons.mapNotNull { beacon ->
            runCatching {
                val major = beacon.id2.toInt()
                val minor = beacon.id3.toInt()
                beacon.extraDataFields = mutableListOf(major.toLong(), minor.toLong(), now)
                "$major:$minor" to beacon
            }.getOrNull()
        }.toMap()
    }

    /** A negative distance is what the beacon library reports when it cannot estimate one. */
    fun getProximityLabel(distance: Double): String = when {
        distance < 0 -> "unknown"
        distance < 0.5 -> "immediate"
        distance < 3.0 -> "near"
        else -> "far"
    }

    val isBluetoothEnabled: Boolean
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)
            ?.adapter?.isEnabled == true

    /**
     * Play services' advertising id library is not available, so the ANDROID_ID stands in for it;
     * empty while the user has ads turned off.
     */
    fun getAdvertisingId(): String {
        if (!zennenixDataManager.get().isAppAdsEnabled()) return ""
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    fun getDefaultLocale(): String = Locale.getDefault().toLanguageTag()

    /** Starts the host app's launcher activity in a new task. */
    fun launchApp() {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun playSound(resId: Int) {
        MediaPlayer.create(context, resId)?.apply {
            setOnCompletionListener { it.release() }
            start()
        }
    }

    /** Opens the dialer with the number filled in; no call permission is needed. */
    fun dialNumber(context: Context, number: String, requestCode: Int) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${number.trim()}"))
        if (context is Activity) {
            context.startActivityForResult(intent, requestCode)
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** Shows a dialog; every button given reports to listener with its DialogInterface.BUTTON_* id. */
    fun createAlertDialog(
        context: Context, title: Int, message: Int?, positive: Int?, neutral: Int?, negative: Int?,
        listener: ((DialogInterface, Int) -> Unit)?
    ): AlertDialog = buildDialog(context, title, message, positive, neutral, negative, listener).show()

    /** Shows a list dialog; listener gets the index of the picked item, the buttons only dismiss. */
    fun createChoiceDialog(
        context: Context, title: Int, message: Int?, positive: Int?, neutral: Int?, negative: Int?,
        items: Array<String>, listener: (DialogInterface, Int) -> Unit
    ): AlertDialog = buildDialog(context, title, message, positive, neutral, negative, null)
        .setItems(items) { dialog, which -> listener(dialog, which) }
        .show()

    private fun buildDialog(
        context: Context, title: Int, message: Int?, positive: Int?, neutral: Int?, negative: Int?,
        listener: ((DialogInterface, Int) -> Unit)?
    ): AlertDialog.Builder {
        val onClick = listener?.let { l -> DialogInterface.OnClickListener { dialog, which -> l(dialog, which) } }
        return AlertDialog.Builder(context).setTitle(title).apply {
            message?.let { setMessage(it) }
            positive?.let { setPositiveButton(it, onClick) }
            neutral?.let { setNeutralButton(it, onClick) }
            negative?.let { setNegativeButton(it, onClick) }
        }
    }

    /** Draws the view over the given background colour into a new bitmap of the view's size. */
    fun captureView(view: View, colour: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(colour)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Writes the bitmap as a JPEG into the public Pictures folder, or, from Android 10 on where
     * that folder is not writable, into the app's own Pictures folder.
     */
    fun saveScreenshot(activity: Activity, bitmap: Bitmap): File {
        @Suppress("DEPRECATION")
        val dir = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        } else {
            activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: activity.filesDir
        }
        dir.mkdirs()
        val file = File(dir, "screenshot_${getCurrentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }
}
