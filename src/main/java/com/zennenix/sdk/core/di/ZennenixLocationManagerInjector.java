/*
 * Resolves four providers, Context, DeviceInfo, PermissionManager and ZennenixPreferences, and
 * writes each into the matching field of a ZennenixLocationManager through a static setter.
 * injectMembers only forwards to injectLocationManagerMembers.
 */
package com.zennenix.sdk.core.di;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Members injector for ZennenixLocationManager. It fills four fields, and the manager must not use
 * any of them before this call.
 */
public final class ZennenixLocationManagerInjector
  implements MembersInjector<ZennenixLocationManager>
{
  private Provider<Context> contextProvider;
  private Provider<DeviceInfo> gsonHolderProvider;
  private Provider<PermissionManager> permissionManagerProvider;
  private Provider<ZennenixPreferences> configProvider;
  
  public ZennenixLocationManagerInjector(Provider<Context> contextProvider, Provider<DeviceInfo> gsonHolderProvider, Provider<PermissionManager> permissionManagerProvider, Provider<ZennenixPreferences> configProvider)
  {
    this.contextProvider = contextProvider;
    this.gsonHolderProvider = gsonHolderProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.configProvider = configProvider;
  }
  
  @Override
  public final void injectMembers(ZennenixLocationManager locationManager)
  {
    injectLocationManagerMembers(locationManager);
  }
  
  /**
   * All four lookups run on every call. Calling it twice re-resolves them and replaces the earlier
   * field values, and a throw part-way leaves only the earlier fields set.
   */
  public final void injectLocationManagerMembers(ZennenixLocationManager locationManager)
  {
    setContext(locationManager, this.contextProvider.get());
    setZennenixUtils(locationManager, this.gsonHolderProvider.get());
    setPermissionManager(locationManager, this.permissionManagerProvider.get());
    setDataManager(locationManager, this.configProvider.get());
  }
  
  public static void setContext(ZennenixLocationManager locationManager, Context context)
  {
    locationManager.context = context;
  }
  
  public static void setZennenixUtils(ZennenixLocationManager locationManager, DeviceInfo deviceInfo)
  {
    locationManager.zennenixUtils = deviceInfo;
  }
  
  /**
   * The PermissionManager is kept in the field zennenixPermissionManager.
   */
  public static void setPermissionManager(ZennenixLocationManager locationManager, PermissionManager permissionManager)
  {
    locationManager.zennenixPermissionManager = permissionManager;
  }
  
  /**
   * Preferences go into zennenixDataManager, the last field written.
   */
  public static void setDataManager(ZennenixLocationManager locationManager, ZennenixPreferences preferences)
  {
    locationManager.zennenixDataManager = preferences;
  }
}
