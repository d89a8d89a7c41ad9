/*
 * Fills the fields of SDK objects (activities, a fragment, two receivers, a job service and the
 * core managers) with values pulled from an AppComponent supplied through the Builder. Each public
 * inject method hands off to a private injectMembers overload, which fetches one value per field
 * from the AppComponent at that moment and passes it to a static setter helper. Three fields hold
 * Providers that wrap AppComponent lookups, so they can be given out as DoubleCheck.lazy handles
 * instead of values. The Builder must receive the AppComponent before build(), and the constructor
 * creates those providers before any injection can run.
 */
package com.zennenix.sdk.core.di;

import com.zennenix.sdk.core.broadcasts.LocationUpdatesBroadcastReceiver;
import com.zennenix.sdk.core.broadcasts.SystemBroadcastReceiver;
import com.zennenix.sdk.core.ui.ZennenixMainActivity;
import com.zennenix.sdk.core.ui.permission.PermissionActivity;
import com.zennenix.sdk.core.ui.template.TemplateActivity;
import com.zennenix.sdk.core.utils.GeofenceTransitionsJobIntentService;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerZennenixComponent implements InjectionComponent {
  /**
   * Assigned only in initialize() and used only to make the lazy preferences handle given to
   * DeviceInfo; it cannot be final because a method, not the constructor body, assigns it.
   */
  private Provider<ZennenixPreferences> zennenixPreferencesProvider;

  /**
   * Feeds the lazy beacon-scanner handle that every ZennenixClient injection receives.
   */
  private Provider<BeaconScanner> beaconScannerProvider;

  /**
   * Feeds the lazy WifiScanner handle that every ZennenixClient injection receives.
   */
  private Provider<WifiScanner> wifiScannerProvider;

  /**
   * Source of every injected value. Nothing is cached in this class, so whether two injections
   * receive the same object is decided by the AppComponent's own methods.
   */
  private final AppComponent applicationComponent;

  /**
   * Private, so instances come only from Builder.build(), which has already rejected a missing
   * AppComponent.
   */
  private DaggerZennenixComponent(AppComponent appComponentParam) {
    this.applicationComponent = appComponentParam;

    // Creates the three providers before the constructor returns, so no inject call can find them
    // null.
    initialize(appComponentParam);
  }

  /**
   * Starts an empty Builder; appComponent() has to be called on it before build() succeeds.
   */
  public static DaggerZennenixComponent.Builder builder() {
    return new DaggerZennenixComponent.Builder();
  }

  /**
   * Each provider only stores the AppComponent, and no AppComponent method is called here, so
   * building the component triggers no lookups.
   */
  private void initialize(final AppComponent appComponentParam) {
    this.zennenixPreferencesProvider = new ZennenixPreferencesProvider(appComponentParam);
    this.beaconScannerProvider = new BeaconScannerProvider(appComponentParam);
    this.wifiScannerProvider = new WifiScannerProvider(appComponentParam);
  }

  /**
   * Overloads are chosen by the argument's static type; each one forwards to the matching
   * injectMembers and discards the instance it returns.
   */
  @Override
  public final void inject(ZennenixMainActivity zennenixMainActivity) {
    injectMembers(zennenixMainActivity);
  }

  @Override
  public final void inject(PermissionActivity permissionActivity) {

  }

  @Override
  public final void inject(TemplateActivity mActivity) {
    injectMembers(mActivity);
  }

  @Override
  public final void inject(TemplateFragment fragment) {
    injectMembers(fragment);
  }

  @Override
  public final void inject(DeviceInfo deviceInfo) {
    injectMembers(deviceInfo);
  }

  @Override
  public final void inject(NotificationActionHandler notificationActionHandler) {
    injectMembers(notificationActionHandler);
  }

  @Override
  public final void inject(PermissionManager permissionManager) {
    injectMembers(permissionManager);
  }

  @Override
  public final void inject(ZennenixClient zennenixClient) {
    injectMembers(zennenixClient);
  }

  @Override
  public final void inject(ZennenixLocationManager zennenixLocationManager) {
    injectMembers(zennenixLocationManager);
  }

  @Override
  public final void inject(GeofenceManager geofenceManager) {
    injectMembers(geofenceManager);
  }

  @Override
  public final void inject(BeaconScanner beaconScanner) {
    injectMembers(beaconScanner);
  }

  @Override
  public final void inject(NotificationHelper notificationHelper) {
    injectMembers(notificationHelper);
  }

  @Override
  public final void inject(WifiScanner wifiScanner) {
    injectMembers(wifiScanner);
  }

  @Override
  public final void inject(BluetoothDeviceScanner bluetoothDeviceScanner) {
    injectMembers(bluetoothDeviceScanner);
  }

  @Override
  public final void inject(ZennenixPreferences zennenixPreferences) {
    injectMembers(zennenixPreferences);
  }

  @Override
  public final void inject(GeofenceTransitionsJobIntentService geofenceJobService) {
    injectMembers(geofenceJobService);
  }

  /**
   * The receivers use distinct method names instead of inject overloads, but forward to
   * injectMembers the same way.
   */
  @Override
  public final void injectLocationReceiver(LocationUpdatesBroadcastReceiver locationUpdatesBroadcastReceiver) {
    injectMembers(locationUpdatesBroadcastReceiver);
  }

  @Override
  public final void injectSystemReceiver(SystemBroadcastReceiver systemBroadcastReceiver) {
    injectMembers(systemBroadcastReceiver);
  }

  /**
   * Only DeviceInfo is set, and deviceInfo() is called on every injection, so a recreated activity
   * asks the AppComponent again.
   */
  private ZennenixMainActivity injectMembers(ZennenixMainActivity instance) {
    ZennenixMainActivityInjector.setZennenixUtils(instance, Preconditions.checkNotNull(applicationComponent.deviceInfo(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Setters run in order, and each value is fetched just before its setter. If a later lookup
   * returns null, the NullPointerException leaves the earlier fields already set on the instance;
   * this holds for every injectMembers below.
   */
  private TemplateActivity injectMembers(TemplateActivity instance) {
    TemplateActivityInjector.setZennenixApiManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixClient(), "Cannot return null from a non-@Nullable component method"));
    TemplateActivityInjector.setZennenixTemplateUtils(instance, Preconditions.checkNotNull(applicationComponent.notificationActionHandler(), "Cannot return null from a non-@Nullable component method"));
    TemplateActivityInjector.setZennenixUtils(instance, Preconditions.checkNotNull(applicationComponent.deviceInfo(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Same three values as TemplateActivity, plus the preferences object through
   * setZennenixDataManager, so four AppComponent calls happen per fragment.
   */
  private TemplateFragment injectMembers(TemplateFragment instance) {
    TemplateFragmentInjector.setZennenixApiManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixClient(), "Cannot return null from a non-@Nullable component method"));
    TemplateFragmentInjector.setZennenixTemplateUtils(instance, Preconditions.checkNotNull(applicationComponent.notificationActionHandler(), "Cannot return null from a non-@Nullable component method"));
    TemplateFragmentInjector.setZennenixUtils(instance, Preconditions.checkNotNull(applicationComponent.deviceInfo(), "Cannot return null from a non-@Nullable component method"));
    TemplateFragmentInjector.setZennenixDataManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixPreferences(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Context and Gson are taken right away, but the third value is a DoubleCheck.lazy handle. It
   * asks zennenixPreferencesProvider only on its first get() and then keeps that result for this
   * instance.
   */
  private DeviceInfo injectMembers(DeviceInfo instance) {
    DeviceInfoInjector.setContext(instance, Preconditions.checkNotNull(applicationComponent.context(), "Cannot return null from a non-@Nullable component method"));
    DeviceInfoInjector.setGson(instance, Preconditions.checkNotNull(applicationComponent.gson(), "Cannot return null from a non-@Nullable component method"));
    // ZennenixPreferences injection itself calls deviceInfo(). With the lazy handle, no
    // preferences lookup happens while DeviceInfo is injected; it waits for the first get() on the
    // handle.
    DeviceInfoInjector.setDataManager(instance, DoubleCheck.lazy(zennenixPreferencesProvider));
    return instance;
  }

  /**
   * All five values are fetched eagerly, so permissionManager(), zennenixPreferences() and
   * notificationHelper() must all return non-null at injection time.
   */
  private NotificationActionHandler injectMembers(NotificationActionHandler instance) {
    NotificationActionHandlerInjector.setUtils(instance, Preconditions.checkNotNull(applicationComponent.deviceInfo(), "Cannot return null from a non-@Nullable component method"));
    NotificationActionHandlerInjector.setApiManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixClient(), "Cannot return null from a non-@Nullable component method"));
    NotificationActionHandlerInjector.setPermissionManager(instance, Preconditions.checkNotNull(applicationComponent.permissionManager(), "Cannot return null from a non-@Nullable component method"));
    NotificationActionHandlerInjector.setDataManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixPreferences(), "Cannot return null from a non-@Nullable component method"));
    NotificationActionHandlerInjector.setNotificationManager(instance, Preconditions.checkNotNull(applicationComponent.notificationHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Gets only a Context and the preferences object, both fetched eagerly.
   */
  private PermissionManager injectMembers(PermissionManager instance) {
    PermissionManagerInjector.setContext(instance, Preconditions.checkNotNull(applicationComponent.context(), "Cannot return null from a non-@Nullable component method"));
    PermissionManagerInjector.setDataManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixPreferences(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The last two values are lazy. Every injection gets a new lazy wrapper, so the memoised value
   * is shared within one ZennenixClient but not across instances.
   */
  private ZennenixClient injectMembers(ZennenixClient instance) {
    ZennenixClientInjector.setContext(instance, Preconditions.checkNotNull(applicationComponent.context(), "Cannot return null from a non-@Nullable component method"));
    ZennenixClientInjector.setZennenixUtils(instance, Preconditions.checkNotNull(applicationComponent.deviceInfo(), "Cannot return null from a non-@Nullable component method"));
    ZennenixClientInjector.setZennenixDataManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixPreferences(), "Cannot return null from a non-@Nullable component method"));
    ZennenixClientInjector.setZennenixLocationManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixLocationManager(), "Cannot return null from a non-@Nullable component method"));
    ZennenixClientInjector.setZennenixNotificationManager(instance, Preconditions.checkNotNull(applicationComponent.notificationHelper(), "Cannot return null from a non-@Nullable component method"));
    ZennenixClientInjector.setZennenixGeofenceManager(instance, Preconditions.checkNotNull(applicationComponent.geofenceManager(), "Cannot return null from a non-@Nullable component method"));
    // beaconScanner() is not called while the client is injected, even though BeaconScanner's own
    // injection asks for zennenixClient(); the lookup waits for the handle's first get().
    ZennenixClientInjector.setZennenixCoreManager(instance, DoubleCheck.lazy(beaconScannerProvider));
    // Same deferral for wifiScanner(), whose injection also requests zennenixClient().
    ZennenixClientInjector.setZennenixWifiManager(instance, DoubleCheck.lazy(wifiScannerProvider));
    return instance;
  }

  /**
   * No lazy handles here, so all four AppComponent calls happen during injection.
   */
  private ZennenixLocationManager injectMembers(ZennenixLocationManager instance) {
    ZennenixLocationManagerInjector.setContext(instance, Preconditions.checkNotNull(applicationComponent.context(), "Cannot return null from a non-@Nullable component method"));
    ZennenixLocationManagerInjector.setZennenixUtils(instance, Preconditions.checkNotNull(applicationComponent.deviceInfo(), "Cannot return null from a non-@Nullable component method"));
    ZennenixLocationManagerInjector.setPermissionManager(instance, Preconditions.checkNotNull(applicationComponent.permissionManager(), "Cannot return null from a non-@Nullable component method"));
    ZennenixLocationManagerInjector.setDataManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixPreferences(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Same four kinds of value as ZennenixLocationManager in a different order; the order decides
   * which fields are already set if a lookup fails partway.
   */
  private GeofenceManager injectMembers(GeofenceManager instance) {
    GeofenceManagerInjector.setContext(instance, Preconditions.checkNotNull(applicationComponent.context(), "Cannot return null from a non-@Nullable component method"));
    GeofenceManagerInjector.setDataManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixPreferences(), "Cannot return null from a non-@Nullable component method"));
    GeofenceManagerInjector.setUtils(instance, Preconditions.checkNotNull(applicationComponent.deviceInfo(), "Cannot return null from a non-@Nullable component method"));
    GeofenceManagerInjector.setPermissionManager(instance, Preconditions.checkNotNull(applicationComponent.permissionManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * zennenixClient() is fetched eagerly here; the ZennenixClient injection takes BeaconScanner
   * only as a lazy handle, so that client's own setup does not request a beacon scanner.
   */
  private BeaconScanner injectMembers(BeaconScanner instance) {
    BeaconScannerInjector.setContext(instance, Preconditions.checkNotNull(applicationComponent.context(), "Cannot return null from a non-@Nullable component method"));
    BeaconScannerInjector.setZennenixUtils(instance, Preconditions.checkNotNull(applicationComponent.deviceInfo(), "Cannot return null from a non-@Nullable component method"));
    BeaconScannerInjector.setZennenixPermissionManager(instance, Preconditions.checkNotNull(applicationComponent.permissionManager(), "Cannot return null from a non-@Nullable component method"));
    BeaconScannerInjector.setZennenixApiManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixClient(), "Cannot return null from a non-@Nullable component method"));
    BeaconScannerInjector.setZennenixDataManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixPreferences(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Only the preferences object is set.
   */
  private NotificationHelper injectMembers(NotificationHelper instance) {
    NotificationHelperInjector.setDataManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixPreferences(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Like BeaconScanner, this requests zennenixClient() eagerly, while ZennenixClient receives
   * WifiScanner only lazily.
   */
  private WifiScanner injectMembers(WifiScanner instance) {
    WifiScannerInjector.setContext(instance, Preconditions.checkNotNull(applicationComponent.context(), "Cannot return null from a non-@Nullable component method"));
    WifiScannerInjector.setZennenixApiManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixClient(), "Cannot return null from a non-@Nullable component method"));
    WifiScannerInjector.setZennenixDataManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixPreferences(), "Cannot return null from a non-@Nullable component method"));
    WifiScannerInjector.setZennenixUtils(instance, Preconditions.checkNotNull(applicationComponent.deviceInfo(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Context is set last here, after the client and preferences lookups have succeeded.
   */
  private BluetoothDeviceScanner injectMembers(BluetoothDeviceScanner instance) {
    BluetoothDeviceScannerInjector.setZennenixApiManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixClient(), "Cannot return null from a non-@Nullable component method"));
    BluetoothDeviceScannerInjector.setZennenixDataManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixPreferences(), "Cannot return null from a non-@Nullable component method"));
    BluetoothDeviceScannerInjector.setContext(instance, Preconditions.checkNotNull(applicationComponent.context(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Five eager values. The prefs field comes from preferencesStore() and the Resources from
   * resources(). deviceInfo() is requested directly, while DeviceInfo receives preferences only
   * through a lazy handle.
   */
  private ZennenixPreferences injectMembers(ZennenixPreferences instance) {
    ZennenixPreferencesInjector.setContext(instance, Preconditions.checkNotNull(applicationComponent.context(), "Cannot return null from a non-@Nullable component method"));
    ZennenixPreferencesInjector.setPrefs(instance, Preconditions.checkNotNull(applicationComponent.preferencesStore(), "Cannot return null from a non-@Nullable component method"));
    ZennenixPreferencesInjector.setGson(instance, Preconditions.checkNotNull(applicationComponent.gson(), "Cannot return null from a non-@Nullable component method"));
    ZennenixPreferencesInjector.setResources(instance, Preconditions.checkNotNull(applicationComponent.resources(), "Cannot return null from a non-@Nullable component method"));
    ZennenixPreferencesInjector.setZennenixUtils(instance, Preconditions.checkNotNull(applicationComponent.deviceInfo(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Four eager values, including the location manager from zennenixLocationManager().
   */
  private GeofenceTransitionsJobIntentService injectMembers(GeofenceTransitionsJobIntentService instance) {
    GeofenceJobServiceInjector.setApiManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixClient(), "Cannot return null from a non-@Nullable component method"));
    GeofenceJobServiceInjector.setUtils(instance, Preconditions.checkNotNull(applicationComponent.deviceInfo(), "Cannot return null from a non-@Nullable component method"));
    GeofenceJobServiceInjector.setLocationManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixLocationManager(), "Cannot return null from a non-@Nullable component method"));
    GeofenceJobServiceInjector.setDataManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixPreferences(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Sets the location manager before DeviceInfo, using inject-prefixed helper names rather than
   * set-prefixed ones.
   */
  private LocationUpdatesBroadcastReceiver injectMembers(LocationUpdatesBroadcastReceiver instance) {
    LocationReceiverInjector.injectZennenixLocationManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixLocationManager(), "Cannot return null from a non-@Nullable component method"));
    LocationReceiverInjector.injectZennenixUtils(instance, Preconditions.checkNotNull(applicationComponent.deviceInfo(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The only injection here that requests bluetoothDeviceScanner(); all five values are fetched
   * eagerly.
   */
  private SystemBroadcastReceiver injectMembers(SystemBroadcastReceiver instance) {
    SystemBroadcastReceiverInjector.setApiManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixClient(), "Cannot return null from a non-@Nullable component method"));
    SystemBroadcastReceiverInjector.setDataManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixPreferences(), "Cannot return null from a non-@Nullable component method"));
    SystemBroadcastReceiverInjector.setUtils(instance, Preconditions.checkNotNull(applicationComponent.deviceInfo(), "Cannot return null from a non-@Nullable component method"));
    SystemBroadcastReceiverInjector.setBluetoothDeviceManager(instance, Preconditions.checkNotNull(applicationComponent.bluetoothDeviceScanner(), "Cannot return null from a non-@Nullable component method"));
    SystemBroadcastReceiverInjector.setLocationManager(instance, Preconditions.checkNotNull(applicationComponent.zennenixLocationManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Collects the single required input. Each build() call returns a new component, and components
   * built from the same Builder share its AppComponent.
   */
  public static final class Builder {
    /**
     * Stays null until appComponent() is called; build() checks it.
     */
    private AppComponent applicationComponent;

    /**
     * Private, so builders come only from DaggerZennenixComponent.builder().
     */
    private Builder() {
    }

    /**
     * Rejects null at once with a NullPointerException. Calling it again replaces the stored
     * AppComponent, and it returns this for chaining.
     */
    public final DaggerZennenixComponent.Builder appComponent(
            AppComponent appComponent) {
      this.applicationComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Returns a new {@link com.zennenix.sdk.core.di.DaggerZennenixComponent} built from the
     * arguments supplied to this builder.
     */
    public final InjectionComponent build() {
      // Throws IllegalStateException when appComponent() was never called.
      Preconditions.checkBuilderRequirement(applicationComponent, AppComponent.class);
      // The declared return type is InjectionComponent, so callers see only the inject methods.
      return new DaggerZennenixComponent(applicationComponent);
    }
  }

  /**
   * The value comes from beaconScanner(), whose return type has to match the type parameter for
   * this to compile.
   */
  static class BeaconScannerProvider implements Provider<BeaconScanner> {
    /**
     * Stored so that beaconScanner() is asked only when get() runs, not when the provider is
     * created.
     */
    private final AppComponent applicationComponent;

    BeaconScannerProvider(AppComponent appComponentParam) {
      this.applicationComponent = appComponentParam;
    }

    @Override
    public BeaconScanner get() {
      return provideBeaconScanner();
    }

    public BeaconScanner provideBeaconScanner() {
      // Nothing is kept here, so each get() calls beaconScanner() again; memoising comes only from
      // the DoubleCheck.lazy wrapper around this provider.
      return Preconditions.checkNotNull(applicationComponent.beaconScanner(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Backs the lazy preferences handle for DeviceInfo; it stores the AppComponent and puts off the
   * lookup.
   */
  static class ZennenixPreferencesProvider implements Provider<ZennenixPreferences> {
    private final AppComponent applicationComponent;

    ZennenixPreferencesProvider(AppComponent appComponentParam) {
      this.applicationComponent = appComponentParam;
    }

    @Override
    public ZennenixPreferences get() {
      return provideZennenixPreferences();
    }

    /**
     * The value comes from zennenixPreferences() and is null-checked on every get().
     * DoubleCheck.lazy keeps the first result for each handle.
     */
    public ZennenixPreferences provideZennenixPreferences() {
      return Preconditions.checkNotNull(applicationComponent.zennenixPreferences(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Backs the lazy WifiScanner handle for ZennenixClient; a null from wifiScanner() surfaces as a
   * NullPointerException on the handle's first get(), not during injection.
   */
  static class WifiScannerProvider implements Provider<WifiScanner> {
    private final AppComponent applicationComponent;

    WifiScannerProvider(AppComponent appComponentParam) {
      this.applicationComponent = appComponentParam;
    }

    @Override
    public WifiScanner get() {
      return provideWifiScanner();
    }

    /**
     * The value comes from wifiScanner(). Like the other providers, it calls into the
     * AppComponent only when get() runs.
     */
    public WifiScanner provideWifiScanner() {
      return Preconditions.checkNotNull(applicationComponent.wifiScanner(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
