/*
 * Supplies a GeofenceTransitionsJobIntentService with a ZennenixClient, DeviceInfo,
 * ZennenixLocationManager and ZennenixPreferences. injectJobServiceMembers resolves each provider
 * in turn and hands the result to a public static setter, which assigns one field of the service.
 */
package com.zennenix.sdk.core.di;

import com.zennenix.sdk.core.utils.GeofenceTransitionsJobIntentService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GeofenceJobServiceInjector
  implements MembersInjector<GeofenceTransitionsJobIntentService>
{
  private Provider<ZennenixLocationManager> locationManagerProvider;
  private Provider<ZennenixClient> zennenixClientProvider;
  /**
   * Yields the DeviceInfo that is stored in the service's zennenixUtils field.
   */
  private Provider<DeviceInfo> gsonHolderProvider;
  private Provider<ZennenixPreferences> configProvider;
  
  public GeofenceJobServiceInjector(Provider<ZennenixLocationManager> locationManagerProvider, Provider<ZennenixClient> zennenixClientProvider, Provider<DeviceInfo> gsonHolderProvider, Provider<ZennenixPreferences> configProvider)
  {
    this.locationManagerProvider = locationManagerProvider;
    this.zennenixClientProvider = zennenixClientProvider;
    this.gsonHolderProvider = gsonHolderProvider;
    this.configProvider = configProvider;
  }
  
  @Override
  public final void injectMembers(GeofenceTransitionsJobIntentService service)
  {
    injectJobServiceMembers(service);
  }
  
  /**
   * The call order differs from the constructor's parameter order: the client is fetched first and
   * the location manager third. Only the sequence here decides which lookups have run if one of
   * them throws.
   */
  public final void injectJobServiceMembers(GeofenceTransitionsJobIntentService service)
  {
    setApiManager(service, this.zennenixClientProvider.get());
    setUtils(service, this.gsonHolderProvider.get());
    setLocationManager(service, this.locationManagerProvider.get());
    setDataManager(service, this.configProvider.get());
  }
  
  /**
   * The service lives in another package, so each field written here must be public for this
   * assignment to compile.
   */
  public static void setApiManager(GeofenceTransitionsJobIntentService service, ZennenixClient client)
  {
    service.zennenixApiManager = client;
  }
  
  public static void setUtils(GeofenceTransitionsJobIntentService service, DeviceInfo deviceInfo)
  {
    service.zennenixUtils = deviceInfo;
  }
  
  public static void setLocationManager(GeofenceTransitionsJobIntentService service, ZennenixLocationManager locationManager)
  {
    service.zennenixLocationManager = locationManager;
  }
  
  public static void setDataManager(GeofenceTransitionsJobIntentService service, ZennenixPreferences preferences)
  {
    service.zennenixDataManager = preferences;
  }
}
