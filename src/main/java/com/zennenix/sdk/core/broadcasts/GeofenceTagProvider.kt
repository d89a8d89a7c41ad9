/*
 * Yields GeofenceBroadcastReceiver's simple class name, serving as its lazy tag initializer.
 */
package com.zennenix.sdk.core.broadcasts

internal object GeofenceTagProvider : () -> String {

  override fun invoke(): String = GeofenceBroadcastReceiver::class.java.simpleName

}
