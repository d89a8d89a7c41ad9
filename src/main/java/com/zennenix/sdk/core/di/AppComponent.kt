package com.zennenix.sdk.core.di

import android.content.Context
import android.content.res.Resources
import com.google.gson.Gson
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(
  modules = [
    AppModule::class,
    NetworkModule::class,
    ZennenixModule::class,
    RepositoryModule::class
  ]
)
interface AppComponent {

  fun context(): Context

  fun resources(): Resources

  fun gson(): Gson

  fun preferencesStore(): Database

  fun sessionRepository(): ZennenixPreferences

  fun userRepository(): WifiScanner

  fun eventRepository(): PermissionManager

  fun settingsRepository(): ZennenixLocationManager

  fun beaconRepository(): GeofenceManager

  fun geofenceRepository(): BeaconScanner

  fun campaignRepository(): BluetoothDeviceScanner

  fun apiRepository(): ZennenixClient

  fun notificationRepository(): NotificationHelper

  fun locationTracker(): NotificationActionHandler

  fun beaconScanner(): DeviceInfo

}
