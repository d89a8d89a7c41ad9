/*
 * Root singleton Dagger component built from the four listed modules. Each method exposes one
 * binding, so components that declare this one as a dependency, such as InjectionComponent, can
 * use that object, and anything not listed here is invisible to them.
 */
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

  fun zennenixPreferences(): ZennenixPreferences

  fun wifiScanner(): WifiScanner

  fun permissionManager(): PermissionManager

  fun zennenixLocationManager(): ZennenixLocationManager

  fun geofenceManager(): GeofenceManager

  fun beaconScanner(): BeaconScanner

  fun bluetoothDeviceScanner(): BluetoothDeviceScanner

  fun zennenixClient(): ZennenixClient

  fun notificationHelper(): NotificationHelper

  fun notificationActionHandler(): NotificationActionHandler

  fun deviceInfo(): DeviceInfo

}
