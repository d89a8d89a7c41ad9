/*
 * Hands every received geofence broadcast, with its context and intent unchanged, to
 * GeofenceTransitionsJobIntentService.enqueueWork and does nothing else itself.
 */
package com.zennenix.sdk.core.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zennenix.sdk.core.utils.GeofenceTransitionsJobIntentService

internal class GeofenceBroadcastReceiver : BroadcastReceiver() {

  private val TAG by lazy(GeofenceTagProvider)

  override fun onReceive(context: Context, intent: Intent) {
    GeofenceTransitionsJobIntentService.enqueueWork(
      context,
      intent
    )
  }

}
