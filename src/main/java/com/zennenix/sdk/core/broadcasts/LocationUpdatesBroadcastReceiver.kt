/*
 * Reacts to location broadcasts: when the action is PROCESS_UPDATES and the fused result has a
 * last fix, it builds a Location from that fix plus the manager's permission status and enabled
 * flag, then stores it through setLastLocation. Legacy devices, null intents, other actions and
 * results without a fix are dropped.
 */
package com.zennenix.sdk.core.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.di.ZennenixLocationManager
import com.zennenix.sdk.core.di.DeviceInfo
import com.zennenix.sdk.core.service.models.Location
import com.google.android.gms.location.LocationResult
import javax.inject.Inject

/**
 * Turns a fused location result into a Zennenix Location and forwards it to the location manager.
 */
class LocationUpdatesBroadcastReceiver : BroadcastReceiver() {

  @Inject
  lateinit var zennenixLocationManager: ZennenixLocationManager

  @Inject
  lateinit var zennenixUtils: DeviceInfo

  private val TAG by lazy(LocationUpdatesTagProvider)

  init {
    // Runs at construction so the lateinit fields are set before onReceive reads them.
    Zennenix.component.injectLocationReceiver(this)
  }

  override fun onReceive(context: Context, intent: Intent?) {

    // Checked first, so legacy devices ignore every broadcast.
    if (zennenixUtils.isLegacyDevice()) {
      return
    }

    if (intent != null) {
      val action = intent.action
      if ("com.zennenix.sdk.core.broadcasts.PROCESS_UPDATES" == action) {
        val result = LocationResult.extractResult(intent)
        if (result != null) {
          val location = result.lastLocation
          if (location != null) {
            // Evaluates the lazily created tag
            TAG

            // Android reports accuracy as a Float, widened to Double here; the epoch-millisecond
            // fix time goes through formatDate.
            val zennenixLocation = Location(
              location.altitude,
              zennenixLocationManager.getPermissionStatus(),
              (location.accuracy).toDouble(),
              location.latitude,
              zennenixUtils.formatDate(location.time),
              location.longitude,
              zennenixLocationManager.isLocationEnabled()
            )
            zennenixLocationManager.setLastLocation(zennenixLocation)
          }
        }
      }
    }
  }
}
