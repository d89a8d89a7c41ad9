/*
 * Yields LocationUpdatesBroadcastReceiver's simple class name as that receiver's lazy tag.
 */
package com.zennenix.sdk.core.broadcasts

internal object LocationUpdatesTagProvider : () -> String {

  override fun invoke(): String = LocationUpdatesBroadcastReceiver::class.java.simpleName

}
