/*
 * Builds the SDK's object graph from four modules and hands out one shared instance per type.
 * initialize wraps each factory in DoubleCheck.provider, which creates the object on the first
 * get() and returns that same object afterwards, guarding creation against concurrent callers.
 * Factories that need other bindings receive those providers, which gives the chain Gson and
 * OkHttpClient, then Retrofit, then ZennenixApi, then ZennenixClient. Each accessor only calls
 * get(), so nothing is created until it is first asked for. Instances come only from
 * builder().build().
 */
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

public final class DaggerAppComponent
  implements AppComponent
{
  /**
   * Each provider field is assigned once in initialize and afterwards only read.
   */
  private Provider<Context> contextProvider;
  
  private Provider<Database> preferencesStoreProvider;
  private Provider<Gson> gsonProvider;
  private Provider<Resources> resourcesProvider;
  private Provider<DeviceInfo> deviceInfoProvider;
  private Provider<Application> applicationProvider;
  private Provider<NotificationActionHandler> notificationActionHandlerProvider;
  private Provider<PermissionManager> permissionManagerProvider;
  private Provider<OkHttpClient> okHttpProvider;
  private Provider<Retrofit> retrofitProvider;
  private Provider<ZennenixApi> apiServiceProvider;
  private Provider<ZennenixClient> zennenixClientProvider;
  private Provider<ZennenixLocationManager> zennenixLocationManagerProvider;
  private Provider<GeofenceManager> geofenceManagerProvider;
  private Provider<BeaconScanner> beaconScannerProvider;
  private Provider<NotificationHelper> notificationHelperProvider;
  private Provider<BluetoothDeviceScanner> bluetoothDeviceScannerProvider;
  private Provider<WifiScanner> wifiScannerProvider;
  private Provider<ZennenixPreferences> zennenixPreferencesProvider;
  private Provider<LocationUpdatesBroadcastReceiver> locationReceiverProvider;
  
  /**
   * The only way to obtain a component, since the constructor is private.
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
   * Order matters here. A provider field must be assigned before it is passed into another
   * factory, or that factory receives null. For instance, retrofitProvider reads gsonProvider and
   * okHttpProvider, so both of those lines must stay above it.
   */
  private void initialize(AppModule appModule, ZennenixModule zennenixModule, RepositoryModule repositoryModule, NetworkModule networkModule)
  {
    // Context and Application each get their own scoped provider, even though both come from
    // AppModule. Calling context() twice returns the same Context object.
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(appModule));
    this.applicationProvider = DoubleCheck.provider(ApplicationFactory.create(appModule));
    this.preferencesStoreProvider = DoubleCheck.provider(DatabaseFactory.create(appModule));
    this.gsonProvider = DoubleCheck.provider(GsonFactory.create(appModule));
    this.resourcesProvider = DoubleCheck.provider(ResourcesFactory.create(appModule));
    this.deviceInfoProvider = DoubleCheck.provider(ProvideDeviceInfoFactory.create(zennenixModule));
    this.notificationActionHandlerProvider = DoubleCheck.provider(ProvideNotificationActionHandlerFactory.create(zennenixModule));
    this.permissionManagerProvider = DoubleCheck.provider(PermissionManagerFactory.create(repositoryModule));
    this.okHttpProvider = DoubleCheck.provider(OkHttpClientFactory.create(networkModule));
    // Retrofit's factory is given the same Gson and OkHttpClient providers that back gson() and
    // the HTTP client binding, so any get() it makes yields those shared instances.
    this.retrofitProvider = DoubleCheck.provider(RetrofitProvider.create(networkModule, this.gsonProvider, this.okHttpProvider));
    this.apiServiceProvider = DoubleCheck.provider(ApiEndpointsFactory.create(networkModule, this.retrofitProvider));
    // ZennenixClient is the only repository binding whose factory receives another provider. The
    // others are created from repositoryModule alone.
    this.zennenixClientProvider = DoubleCheck.provider(ZennenixClientFactory.create(repositoryModule, this.apiServiceProvider));
    this.zennenixLocationManagerProvider = DoubleCheck.provider(ZennenixLocationManagerFactory.create(repositoryModule));
    this.geofenceManagerProvider = DoubleCheck.provider(GeofenceManagerFactory.create(repositoryModule));
    this.beaconScannerProvider = DoubleCheck.provider(BeaconScannerFactory.create(repositoryModule));
    this.notificationHelperProvider = DoubleCheck.provider(NotificationHelperFactory.create(repositoryModule));
    this.bluetoothDeviceScannerProvider = DoubleCheck.provider(BluetoothDeviceScannerFactory.create(repositoryModule));
    this.wifiScannerProvider = DoubleCheck.provider(WifiScannerFactory.create(repositoryModule));
    this.zennenixPreferencesProvider = DoubleCheck.provider(ZennenixPreferencesFactory.create(repositoryModule));
    this.locationReceiverProvider = DoubleCheck.provider(ProvideLocationReceiverFactory.create(zennenixModule));
  }
  
  /**
   * The first call runs the factory. If the factory throws, the exception propagates and
   * DoubleCheck caches nothing, so the next call tries again. Later calls return the cached
   * instance.
   */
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
  
  @Override
  public final DeviceInfo deviceInfo()
  {
    return this.deviceInfoProvider.get();
  }
  
  @Override
  public final NotificationActionHandler notificationActionHandler()
  {
    return this.notificationActionHandlerProvider.get();
  }
  
  @Override
  public final PermissionManager permissionManager()
  {
    return this.permissionManagerProvider.get();
  }
  
  @Override
  public final ZennenixClient zennenixClient()
  {
    return this.zennenixClientProvider.get();
  }
  
  @Override
  public final ZennenixLocationManager zennenixLocationManager()
  {
    return this.zennenixLocationManagerProvider.get();
  }
  
  @Override
  public final GeofenceManager geofenceManager()
  {
    return this.geofenceManagerProvider.get();
  }
  
  @Override
  public final BeaconScanner beaconScanner()
  {
    return this.beaconScannerProvider.get();
  }
  
  @Override
  public final NotificationHelper notificationHelper()
  {
    return this.notificationHelperProvider.get();
  }
  
  @Override
  public final BluetoothDeviceScanner bluetoothDeviceScanner()
  {
    return this.bluetoothDeviceScannerProvider.get();
  }
  
  @Override
  public final WifiScanner wifiScanner()
  {
    return this.wifiScannerProvider.get();
  }
  
  @Override
  public final ZennenixPreferences zennenixPreferences()
  {
    return this.zennenixPreferencesProvider.get();
  }
  
  /**
   * Collects the four modules. Setters can be called in any order and more than once, with the
   * last value winning.
   */
  public static final class Builder
  {
    private AppModule appModule;
    private ZennenixModule zennenixModule;
    private RepositoryModule repositoryModule;
    private NetworkModule networkModule;
    
    private Builder() {}
    
    public final Builder appModule(AppModule appModule)
    {
      // Preconditions.checkNotNull throws NullPointerException for a null module, so an unset
      // module can only come from never calling the setter.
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
      // Each build() creates a separate component with its own cached instances. A second build()
      // on the same Builder reuses the same module objects, including any defaults created by the
      // first call.
      return new DaggerAppComponent(this.appModule, this.zennenixModule, this.repositoryModule, this.networkModule);
    }
  }
}
