/*
 * Gives a LocationUpdatesBroadcastReceiver its ZennenixLocationManager and DeviceInfo. Both are
 * resolved from two providers each time injectLocationReceiver runs and written through static
 * setters.
 */
package com.zennenix.sdk.core.di;

import com.zennenix.sdk.core.broadcasts.LocationUpdatesBroadcastReceiver;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationReceiverInjector
  implements MembersInjector<LocationUpdatesBroadcastReceiver>
{
  private Provider<ZennenixLocationManager> locationManagerProvider;
  private Provider<DeviceInfo> gsonHolderProvider;
  
  public LocationReceiverInjector(Provider<ZennenixLocationManager> locationManagerProvider, Provider<DeviceInfo> gsonHolderProvider)
  {
    this.locationManagerProvider = locationManagerProvider;
    this.gsonHolderProvider = gsonHolderProvider;
  }
  
  @Override
  public final void injectMembers(LocationUpdatesBroadcastReceiver receiver)
  {
    injectLocationReceiver(receiver);
  }
  
  /**
   * Calling this again on the same receiver calls get() again and overwrites both fields with
   * whatever the providers now return.
   */
  public final void injectLocationReceiver(LocationUpdatesBroadcastReceiver receiver)
  {
    injectZennenixLocationManager(receiver, this.locationManagerProvider.get());
    injectZennenixUtils(receiver, this.gsonHolderProvider.get());
  }
  
  /**
   * The receiver sits in another package, so its two fields must be public for these writes to
   * compile.
   */
  public static void injectZennenixLocationManager(LocationUpdatesBroadcastReceiver receiver, ZennenixLocationManager locationManager)
  {
    receiver.zennenixLocationManager = locationManager;
  }
  
  public static void injectZennenixUtils(LocationUpdatesBroadcastReceiver receiver, DeviceInfo deviceInfo)
  {
    receiver.zennenixUtils = deviceInfo;
  }
}
