package com.zennenix.sdk.core.di

import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class RepositoryModule {

  @Provides
  @Singleton
  fun provideSettingsRepository(): ZennenixLocationManager = ZennenixLocationManager()

  @Provides
  @Singleton
  fun provideBeaconRepository(): GeofenceManager = GeofenceManager()

  @Provides
  @Singleton
  fun provideEventRepository(): PermissionManager = PermissionManager()

  @Provides
  @Singleton
  fun provideGeofenceRepository(): BeaconScanner = BeaconScanner()

  @Provides
  @Singleton
  fun provideNotificationRepository(): NotificationHelper = NotificationHelper()

  @Provides
  @Singleton
  fun provideApiRepository(zennenixApiService: ZennenixApi): ZennenixClient =
    ZennenixClient(zennenixApiService)

  @Provides
  @Singleton
  fun provideSessionRepository(): ZennenixPreferences = ZennenixPreferences()

  @Provides
  @Singleton
  fun provideUserRepository(): WifiScanner = WifiScanner()

  @Provides
  @Singleton
  fun provideCampaignRepository(): BluetoothDeviceScanner = BluetoothDeviceScanner()

}
