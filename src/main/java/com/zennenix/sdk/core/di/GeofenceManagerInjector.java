/*
 * Wires a GeofenceManager with its Context, ZennenixPreferences, DeviceInfo and PermissionManager.
 * The constructor stores four providers. injectGeofenceManagerMembers calls get() on each once and
 * writes the values through static setters, which assign the fields without checks.
 */
package com.zennenix.sdk.core.di;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GeofenceManagerInjector
  implements MembersInjector<GeofenceManager>
{
  private Provider<Context> contextProvider;
  private Provider<ZennenixPreferences> configProvider;
  private Provider<PermissionManager> permissionManagerProvider;
  private Provider<DeviceInfo> gsonHolderProvider;
  
  public GeofenceManagerInjector(Provider<Context> contextProvider, Provider<ZennenixPreferences> configProvider, Provider<PermissionManager> permissionManagerProvider, Provider<DeviceInfo> gsonHolderProvider)
  {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.gsonHolderProvider = gsonHolderProvider;
  }
  
  @Override
  public final void injectMembers(GeofenceManager geofenceManager)
  {
    injectGeofenceManagerMembers(geofenceManager);
  }
  
  /**
   * DeviceInfo is fetched before PermissionManager, the reverse of their constructor order. If one
   * get() fails, the fields set before it stay set.
   */
  public final void injectGeofenceManagerMembers(GeofenceManager geofenceManager)
  {
    setContext(geofenceManager, this.contextProvider.get());
    setDataManager(geofenceManager, this.configProvider.get());
    setUtils(geofenceManager, this.gsonHolderProvider.get());
    setPermissionManager(geofenceManager, this.permissionManagerProvider.get());
  }
  
  public static void setContext(GeofenceManager geofenceManager, Context context)
  {
    geofenceManager.context = context;
  }
  
  /**
   * Writes the preferences into zennenixDataManager, replacing any earlier value.
   */
  public static void setDataManager(GeofenceManager geofenceManager, ZennenixPreferences preferences)
  {
    geofenceManager.zennenixDataManager = preferences;
  }
  
  public static void setUtils(GeofenceManager geofenceManager, DeviceInfo deviceInfo)
  {
    geofenceManager.zennenixUtils = deviceInfo;
  }
  
  public static void setPermissionManager(GeofenceManager geofenceManager, PermissionManager permissionManager)
  {
    geofenceManager.zennenixPermissionManager = permissionManager;
  }
}
