package com.zennenix.sdk.core.di;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.zennenix.sdk.core.broadcasts.LocationUpdatesBroadcastReceiver;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Root component. Every binding is wrapped in DoubleCheck.provider, so each one is built at most
 * once per component instance and shared by every caller.
 */
public final class DaggerAppComponent
  implements AppComponent
{
  private Provider<Context> contextProvider;
  
  private Provider<Database> preferencesStoreProvider;
  private Provider<Gson> gsonProvider;
  private Provider<Resources> resourcesProvider;
  private Provider<DeviceInfo> beaconScannerProvider;
  private Provider<Application> applicationProvider;
  private Provider<NotificationActionHandler> locationTrackerProvider;
  private Provider<PermissionManager> eventRepositoryProvider;
  private Provider<OkHttpClient> okHttpProvider;
  private Provider<Retrofit> retrofitProvider;
  private Provider<ZennenixApi> apiServiceProvider;
  private Provider<ZennenixClient> apiRepositoryProvider;
  private Provider<ZennenixLocationManager> settingsRepositoryProvider;
  private Provider<GeofenceManager> beaconRepositoryProvider;
  private Provider<BeaconScanner> geofenceRepositoryProvider;
  private Provider<NotificationHelper> notificationRepositoryProvider;
  private Provider<BluetoothDeviceScanner> campaignRepositoryProvider;
  private Provider<WifiScanner> userRepositoryProvider;
  private Provider<ZennenixPreferences> sessionRepositoryProvider;
  private Provider<LocationUpdatesBroadcastReceiver> locationReceiverProvider;
  
  /**
   * The builder is the only way to create the component, because the constructor is private.
   */
  public static Builder builder()
  {
    return new Builder();
  }
  
  private DaggerAppComponent(AppModule appModule, ZennenixModule zennenixModule, RepositoryModule repositoryModule, NetworkModule networkModule)
  {
    initialize(appModule, zennenixModule, repositoryModule, networkModule);
  }
  
  /**
   * Providers are created here, but no object is built until its get() is first called.
   */
  private void initialize(AppModule appModule, ZennenixModule zennenixModule, RepositoryModule repositoryModule, NetworkModule networkModule)
  {
    // DoubleCheck.provider caches the first result and returns it on every later call. Creation is
    // guarded so that concurrent first calls do not produce two instances.
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(appModule));
    this.applicationProvider = DoubleCheck.provider(ApplicationFactory.create(appModule));
    this.preferencesStoreProvider = DoubleCheck.provider(DatabaseFactory.create(appModule));
    this.gsonProvider = DoubleCheck.provider(GsonFactory.create(appModule));
    this.resourcesProvider = DoubleCheck.provider(ResourcesFactory.create(appModule));
    this.beaconScannerProvider = DoubleCheck.provider(ProvideDeviceInfoFactory.create(zennenixModule));
    this.locationTrackerProvider = DoubleCheck.provider(ProvideNotificationActionHandlerFactory.create(zennenixModule));
    this.eventRepositoryProvider = DoubleCheck.provider(GatewayFactory.create(repositoryModule));
    this.okHttpProvider = DoubleCheck.provider(OkHttpClientFactory.create(networkModule));
    // Retrofit depends on the Gson and OkHttp providers, so both fields must already be assigned
    // on the lines above. Passing an unassigned field would pass null.
    this.retrofitProvider = DoubleCheck.provider(RetrofitProvider.create(networkModule, this.gsonProvider, this.okHttpProvider));
    // Needs retrofitProvider to be set first.
    this.apiServiceProvider = DoubleCheck.provider(ApiEndpointsFactory.create(networkModule, this.retrofitProvider));
    // Needs apiServiceProvider to be set first. The rest of the providers take no other providers,
    // so their order is free.
    this.apiRepositoryProvider = DoubleCheck.provider(ApiServiceFactory.create(repositoryModule, this.apiServiceProvider));
    this.settingsRepositoryProvider = DoubleCheck.provider(BeaconFactory.create(repositoryModule));
    this.beaconRepositoryProvider = DoubleCheck.provider(ConfigStoreFactory.create(repositoryModule));
    this.geofenceRepositoryProvider = DoubleCheck.provider(StorageFactory.create(repositoryModule));
    this.notificationRepositoryProvider = DoubleCheck.provider(SessionFactory.create(repositoryModule));
    this.campaignRepositoryProvider = DoubleCheck.provider(ScannerFactory.create(repositoryModule));
    this.userRepositoryProvider = DoubleCheck.provider(TrackerFactory.create(repositoryModule));
    this.sessionRepositoryProvider = DoubleCheck.provider(LocationManagerFactory.create(repositoryModule));
    this.locationReceiverProvider = DoubleCheck.provider(ProvideLocationReceiverFactory.create(zennenixModule));
  }
  
  @Override
  public final Context context()
  {
    return this.contextProvider.get();
  }
  
  @Override
  public final Database preferencesStore()
  {
    return this.preferencesStoreProvider.get();
  }
  
  @Override
  public final Gson gson()
  {
    return this.gsonProvider.get();
  }
  
  @Override
  public final Resources resources()
  {
    return this.resourcesProvider.get();
  }
  
  /**
   * The accessor names do not match their return types. The type, not the name, decides which
   * binding is returned.
   */
  @Override
  public final DeviceInfo beaconScanner()
  {
    return this.beaconScannerProvider.get();
  }
  
  @Override
  public final NotificationActionHandler locationTracker()
  {
    return this.locationTrackerProvider.get();
  }
  
  @Override
  public final PermissionManager eventRepository()
  {
    return this.eventRepositoryProvider.get();
  }
  
  @Override
  public final ZennenixClient apiRepository()
  {
    return this.apiRepositoryProvider.get();
  }
  
  @Override
  public final ZennenixLocationManager settingsRepository()
  {
    return this.settingsRepositoryProvider.get();
  }
  
  @Override
  public final GeofenceManager beaconRepository()
  {
    return this.beaconRepositoryProvider.get();
  }
  
  @Override
  public final BeaconScanner geofenceRepository()
  {
    return this.geofenceRepositoryProvider.get();
  }
  
  @Override
  public final NotificationHelper notificationRepository()
  {
    return this.notificationRepositoryProvider.get();
  }
  
  @Override
  public final BluetoothDeviceScanner campaignRepository()
  {
    return this.campaignRepositoryProvider.get();
  }
  
  @Override
  public final WifiScanner userRepository()
  {
    return this.userRepositoryProvider.get();
  }
  
  @Override
  public final ZennenixPreferences sessionRepository()
  {
    return this.sessionRepositoryProvider.get();
  }
  
  /**
   * AppModule is mandatory. The other three modules fall back to default instances when they are
   * not given.
   */
  public static final class Builder
  {
    private AppModule appModule;
    private ZennenixModule zennenixModule;
    private RepositoryModule repositoryModule;
    private NetworkModule networkModule;
    
    private Builder() {}
    
    /**
     * A null module throws NullPointerException immediately rather than at build time.
     */
    public final Builder appModule(AppModule appModule)
    {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
    
    public final Builder networkModule(NetworkModule networkModule)
    {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }
    
    public final Builder zennenixModule(ZennenixModule zennenixModule)
    {
      this.zennenixModule = Preconditions.checkNotNull(zennenixModule);
      return this;
    }
    
    public final Builder repositoryModule(RepositoryModule repositoryModule)
    {
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }
    
    /**
     * Calling build() twice creates two components, each with its own set of singletons.
     */
    public final AppComponent build()
    {
      // Throws IllegalStateException when appModule was never set.
      Preconditions.checkBuilderRequirement(this.appModule, AppModule.class);
      // ZennenixModule, RepositoryModule and NetworkModule each need a no-argument constructor for
      // these defaults to work.
      if (this.zennenixModule == null) {
        this.zennenixModule = new ZennenixModule();
      }
      if (this.repositoryModule == null) {
        this.repositoryModule = new RepositoryModule();
      }
      if (this.networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new DaggerAppComponent(this.appModule, this.zennenixModule, this.repositoryModule, this.networkModule);
    }
  }
}
