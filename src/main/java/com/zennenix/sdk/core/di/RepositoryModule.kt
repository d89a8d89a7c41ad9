/*
 * Provides every object here as a singleton of the component, so one instance is shared by every
 * consumer; each is built with a no-argument constructor except ZennenixClient.
 */
package com.zennenix.sdk.core.di

import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class RepositoryModule {

  @Provides
  @Singleton
  fun provideZennenixLocationManager(): ZennenixLocationManager = ZennenixLocationManager()

  @Provides
  @Singleton
  fun provideGeofenceManager(): GeofenceManager = GeofenceManager()

  @Provides
  @Singleton
  fun providePermissionManager(): PermissionManager = PermissionManager()

  @Provides
  @Singleton
  fun provideBeaconScanner(): BeaconScanner = BeaconScanner()

  @Provides
  @Singleton
  fun provideNotificationHelper(): NotificationHelper = NotificationHelper()

  /**
   * ZennenixApi is not bound in this module, so another module of the component must supply it;
   * Dagger resolves it before building the client.
   */
  @Provides
  @Singleton
  fun provideZennenixClient(zennenixApiService: ZennenixApi): ZennenixClient =
    ZennenixClient(zennenixApiService)

  @Provides
  @Singleton
  fun provideZennenixPreferences(): ZennenixPreferences = ZennenixPreferences()

  @Provides
  @Singleton
  fun provideWifiScanner(): WifiScanner = WifiScanner()

  @Provides
  @Singleton
  fun provideBluetoothDeviceScanner(): BluetoothDeviceScanner = BluetoothDeviceScanner()

}
