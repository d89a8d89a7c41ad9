/*
 * Assembles a ZennenixClient from eight providers. injectClientMembers resolves Context,
 * DeviceInfo, ZennenixPreferences, ZennenixLocationManager, NotificationHelper and GeofenceManager
 * on the spot, in that order. It stores BeaconScanner and WifiScanner as DoubleCheck.lazy wrappers
 * that resolve on first use. Each value reaches the client through a public static setter that
 * writes one field. Code using the client must call get() on zennenixCoreManager or
 * zennenixWifiManager to reach the scanners.
 */
package com.zennenix.sdk.core.di;

import android.content.Context;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * Members injector for ZennenixClient. It sets six fields eagerly and two lazily.
 */
public final class ZennenixClientInjector
  implements MembersInjector<ZennenixClient>
{
  private Provider<Context> contextProvider;
  /**
   * Supplies the DeviceInfo written into the client's zennenixUtils field.
   */
  private Provider<DeviceInfo> gsonHolderProvider;
  private Provider<ZennenixPreferences> configProvider;
  private Provider<ZennenixLocationManager> locationManagerProvider;
  private Provider<NotificationHelper> notificationHelperProvider;
  private Provider<GeofenceManager> geofenceManagerProvider;
  /**
   * Never called during injection itself; only the lazy wrapper built from it calls get().
   */
  private Provider<BeaconScanner> beaconScannerProvider;
  private Provider<WifiScanner> wifiScannerProvider;
  
  public ZennenixClientInjector(Provider<Context> contextProvider, Provider<DeviceInfo> gsonHolderProvider, Provider<ZennenixPreferences> configProvider, Provider<ZennenixLocationManager> locationManagerProvider, Provider<NotificationHelper> notificationHelperProvider, Provider<GeofenceManager> geofenceManagerProvider, Provider<BeaconScanner> beaconScannerProvider, Provider<WifiScanner> wifiScannerProvider)
  {
    this.contextProvider = contextProvider;
    this.gsonHolderProvider = gsonHolderProvider;
    this.configProvider = configProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.geofenceManagerProvider = geofenceManagerProvider;
    this.beaconScannerProvider = beaconScannerProvider;
    this.wifiScannerProvider = wifiScannerProvider;
  }
  
  @Override
  public final void injectMembers(ZennenixClient client)
  {
    injectClientMembers(client);
  }
  
  /**
   * The six eager get() calls run before either Lazy is created, so a failure there leaves both
   * scanner fields unset.
   */
  public final void injectClientMembers(ZennenixClient client)
  {
    setContext(client, this.contextProvider.get());
    setZennenixUtils(client, this.gsonHolderProvider.get());
    setZennenixDataManager(client, this.configProvider.get());
    // Fetched eagerly. GeofenceManagerInjector, ZennenixLocationManagerInjector and
    // NotificationHelperInjector take no ZennenixClient provider, unlike BeaconScannerInjector and
    // WifiScannerInjector.
    setZennenixLocationManager(client, this.locationManagerProvider.get());
    setZennenixNotificationManager(client, this.notificationHelperProvider.get());
    setZennenixGeofenceManager(client, this.geofenceManagerProvider.get());
    // BeaconScanner is itself injected with a ZennenixClient (see BeaconScannerInjector).
    // Wrapping it in DoubleCheck.lazy delays that lookup until the first get(), after which the
    // same instance is returned. An eager get() here would resolve the scanner while the client is
    // still being injected.
    setZennenixCoreManager(client, DoubleCheck.lazy(this.beaconScannerProvider));
    // WifiScanner also takes a ZennenixClient (see WifiScannerInjector), so it is deferred in the
    // same way.
    setZennenixWifiManager(client, DoubleCheck.lazy(this.wifiScannerProvider));
  }
  
  public static void setContext(ZennenixClient client, Context context)
  {
    client.context = context;
  }
  
  public static void setZennenixUtils(ZennenixClient client, DeviceInfo deviceInfo)
  {
    client.zennenixUtils = deviceInfo;
  }
  
  public static void setZennenixDataManager(ZennenixClient client, ZennenixPreferences preferences)
  {
    client.zennenixDataManager = preferences;
  }
  
  public static void setZennenixLocationManager(ZennenixClient client, ZennenixLocationManager locationManager)
  {
    client.zennenixLocationManager = locationManager;
  }
  
  public static void setZennenixNotificationManager(ZennenixClient client, NotificationHelper notificationHelper)
  {
    client.zennenixNotificationManager = notificationHelper;
  }
  
  public static void setZennenixGeofenceManager(ZennenixClient client, GeofenceManager geofenceManager)
  {
    client.zennenixGeofenceManager = geofenceManager;
  }
  
  /**
   * The field holds the Lazy, not a scanner. Every get() on it returns the one instance created by
   * the first call.
   */
  public static void setZennenixCoreManager(ZennenixClient client, Lazy<BeaconScanner> beaconScanner)
  {
    client.zennenixCoreManager = beaconScanner;
  }
  
  /**
   * Follows the same Lazy contract as zennenixCoreManager: one WifiScanner, created on the first
   * get().
   */
  public static void setZennenixWifiManager(ZennenixClient client, Lazy<WifiScanner> wifiScanner)
  {
    client.zennenixWifiManager = wifiScanner;
  }
}
