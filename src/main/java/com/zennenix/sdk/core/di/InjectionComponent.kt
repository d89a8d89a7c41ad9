/*
 * Members-injection component: each method fills the injectable members of an object created
 * elsewhere. It draws only on the bindings AppComponent exposes, so any type needed here must also
 * be listed there. Dagger chooses among the overloaded inject methods by parameter type.
 */
package com.zennenix.sdk.core.di

import com.zennenix.sdk.core.broadcasts.LocationUpdatesBroadcastReceiver
import com.zennenix.sdk.core.broadcasts.SystemBroadcastReceiver
import com.zennenix.sdk.core.ui.ZennenixMainActivity
import com.zennenix.sdk.core.ui.permission.PermissionActivity
import com.zennenix.sdk.core.ui.template.TemplateActivity
import com.zennenix.sdk.core.utils.GeofenceTransitionsJobIntentService
import dagger.Component

@Component(dependencies = [AppComponent::class])
interface InjectionComponent {

  /**
   * The two receivers get distinct method names rather than inject overloads, so callers must use
   * these names.
   */
  fun injectSystemReceiver(target: SystemBroadcastReceiver)

  fun injectLocationReceiver(target: LocationUpdatesBroadcastReceiver)

  fun inject(target: ZennenixPreferences)

  fun inject(target: ZennenixLocationManager)

  fun inject(target: GeofenceManager)

  fun inject(target: WifiScanner)

  fun inject(target: PermissionManager)

  fun inject(target: BluetoothDeviceScanner)

  fun inject(target: BeaconScanner)

  fun inject(target: ZennenixClient)

  fun inject(target: NotificationHelper)

  fun inject(target: PermissionActivity)

  fun inject(target: ZennenixMainActivity)

  fun inject(target: TemplateActivity)

  fun inject(target: TemplateFragment)

  fun inject(target: NotificationActionHandler)

  fun inject(target: DeviceInfo)

  fun inject(target: GeofenceTransitionsJobIntentService)

}
