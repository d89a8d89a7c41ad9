/*
 * Receives system broadcasts for Bluetooth link changes, boot, locale and timezone changes, and
 * forwards each to the injected SDK collaborators. Bluetooth connects and disconnects go to the
 * device scanner with a connection-state code. On boot, stored geofences still marked as entered
 * are rewritten as exited, saved and reported, then init events are sent after a pause. Locale and
 * timezone changes resend init events only when the stored init response names the matching
 * trigger parameter.
 */
package com.zennenix.sdk.core.broadcasts

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.service.models.SuperGeofence
import com.zennenix.sdk.core.di.ZennenixClient
import com.zennenix.sdk.core.di.ZennenixLocationManager
import com.zennenix.sdk.core.di.ZennenixPreferences
import com.zennenix.sdk.core.di.BluetoothDeviceScanner
import com.zennenix.sdk.core.di.DeviceInfo
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SystemBroadcastReceiver : BroadcastReceiver() {

    init {
        // Injection fills the lateinit fields when the receiver is constructed, so they are set
        // before onReceive reads any of them.
        Zennenix.component.injectSystemReceiver(this)
    }

    private val tag by lazy { SystemBroadcastReceiver::class.java.simpleName }

    @Inject
    lateinit var zennenixLocationManager: ZennenixLocationManager

    @Inject
    lateinit var zennenixUtils: DeviceInfo

    @Inject
    lateinit var zennenixApiManager: ZennenixClient

    @Inject
    lateinit var zennenixDataManager: ZennenixPreferences

    @Inject
    lateinit var zennenixBluetoothDeviceManager: BluetoothDeviceScanner

    override fun onReceive(context: Context, intent: Intent) {
        // Legacy devices ignore every broadcast, boot included.
        if (zennenixUtils.isLegacyDevice()) return
        // A broadcast with no action returns without any work.
        when (intent.action ?: return) {
            BluetoothDevice.ACTION_ACL_CONNECTED -> {
                tag
                val device: BluetoothDevice? =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                // The device extra may be absent, in which case null is passed on with the
                // connected state.
                zennenixBluetoothDeviceManager.onDeviceFound(device, DeviceInfo.ConnectionState.CONNECTED.state)
            }
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                tag
                val device: BluetoothDevice? =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                // Same path as a connect, differing only in the state code passed.
                zennenixBluetoothDeviceManager.onDeviceFound(device, DeviceInfo.ConnectionState.DISCONNECTED.state)
            }
            Intent.ACTION_BOOT_COMPLETED -> {
                tag

                // Work runs in a coroutine because onReceive must return quickly and
                // processGeofenceExits suspends; goAsync keeps the broadcast, and so the process,
                // alive until the coroutine finishes it.
                val pendingBoot = goAsync()
                GlobalScope.launch {
                    try {
                        processGeofenceExits()
                    } catch (exception: Exception) {
                        tag
                        exception.printStackTrace()
                    }

                    // The delay and init events still run when processGeofenceExits threw, because
                    // the catch logs and does not rethrow.
                    delay(5000)
                    zennenixApiManager.sendInitEvents()
                    pendingBoot.finish()
                }
            }
            Intent.ACTION_LOCALE_CHANGED -> {
                tag
                val initResponse = zennenixDataManager.getInitResponse()
                // Comparing with true makes a missing init response, conditions or parameter list
                // count as no match, so nothing is sent.
                if (initResponse
                        ?.initConditions
                        ?.triggerParameters
                        ?.contains("language") == true
                )
                    zennenixApiManager.sendInitEvents()
            }
            Intent.ACTION_TIMEZONE_CHANGED -> {
                tag
                val initResponse = zennenixDataManager.getInitResponse()
                if (initResponse
                        ?.initConditions
                        ?.triggerParameters
                        ?.contains("timezone") == true
                )
                    zennenixApiManager.sendInitEvents()
            }
        }
    }

    // Marks every entered geofence as exited and reports the exits with the last known location.
    suspend fun processGeofenceExits() {
        // Keys are gathered in a first pass and rewritten in a second, so the map is not changed
        // while it is being iterated.
        val entriesToSend: ArrayList<String> = arrayListOf()

        val geofencesMap: MutableMap<String, SuperGeofence> = zennenixDataManager.getGeofenceList().toMutableMap()

        geofencesMap.forEach { (key, value) ->
            if (value.status == Geofence.GEOFENCE_TRANSITION_ENTER)
                entriesToSend.add(key)
        }

        entriesToSend.forEach { key ->
            if (geofencesMap.containsKey(key)) {
                // Only the status changes and the stored geofence is kept; for example {a: ENTER,
                // b: EXIT} yields entries [a] and map {a: EXIT, b: EXIT}.
                geofencesMap[key] = SuperGeofence(Geofence.GEOFENCE_TRANSITION_EXIT, geofencesMap[key]!!.zennenixGeofence)
            }
        }

        // The exited states are saved before the report is sent.
        zennenixDataManager.setGeofenceList(geofencesMap)

        // The event is sent even when no geofence was entered, in which case the list is empty.
        zennenixApiManager.sendGeofenceEvent(
            entriesToSend,
            "exit",
            zennenixLocationManager.lastLocation
        )
    }
}
