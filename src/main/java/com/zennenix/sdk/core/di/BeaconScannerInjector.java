/*
 * Fills a BeaconScanner's five dependency fields from providers kept since construction.
 * injectMembers forwards to injectBeaconScannerMembers, which calls get() on each provider in
 * turn. Each result goes to a public static setter that writes one field of the scanner directly.
 * ZennenixClient is resolved eagerly here, unlike in ZennenixClientInjector, which gives the
 * client only a Lazy BeaconScanner.
 */
package com.zennenix.sdk.core.di;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Members injector for BeaconScanner. It assigns five collaborators, including the ZennenixClient
 * that in turn holds this scanner lazily.
 */
public final class BeaconScannerInjector
  implements MembersInjector<BeaconScanner>
{
  private Provider<Context> contextProvider;
  /**
   * Supplies the DeviceInfo instance that ends up in the scanner's zennenixUtils field.
   */
  private Provider<DeviceInfo> gsonHolderProvider;
  private Provider<PermissionManager> permissionManagerProvider;
  private Provider<ZennenixClient> zennenixClientProvider;
  private Provider<ZennenixPreferences> configProvider;
  
  public BeaconScannerInjector(Provider<Context> contextProvider, Provider<DeviceInfo> gsonHolderProvider, Provider<PermissionManager> permissionManagerProvider, Provider<ZennenixClient> zennenixClientProvider, Provider<ZennenixPreferences> configProvider)
  {
    this.contextProvider = contextProvider;
    this.gsonHolderProvider = gsonHolderProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.zennenixClientProvider = zennenixClientProvider;
    this.configProvider = configProvider;
  }
  
  @Override
  public final void injectMembers(BeaconScanner scanner)
  {
    injectBeaconScannerMembers(scanner);
  }
  
  public final void injectBeaconScannerMembers(BeaconScanner scanner)
  {
    // Fields are written in this order. If a get() throws, the fields set before it keep their new
    // values and the rest are left as they were.
    setContext(scanner, this.contextProvider.get());
    setZennenixUtils(scanner, this.gsonHolderProvider.get());
    setZennenixPermissionManager(scanner, this.permissionManagerProvider.get());
    // Resolving ZennenixClient here can trigger ZennenixClientInjector. That is safe only because
    // ZennenixClient holds BeaconScanner lazily.
    setZennenixApiManager(scanner, this.zennenixClientProvider.get());
    setZennenixDataManager(scanner, this.configProvider.get());
  }
  
  public static void setContext(BeaconScanner scanner, Context context)
  {
    scanner.context = context;
  }
  
  public static void setZennenixUtils(BeaconScanner scanner, DeviceInfo deviceInfo)
  {
    scanner.zennenixUtils = deviceInfo;
  }
  
  public static void setZennenixPermissionManager(BeaconScanner scanner, PermissionManager permissionManager)
  {
    scanner.zennenixPermissionManager = permissionManager;
  }
  
  /**
   * The client lands in the field named zennenixApiManager, and whatever is passed in, null
   * included, is stored as is.
   */
  public static void setZennenixApiManager(BeaconScanner scanner, ZennenixClient client)
  {
    scanner.zennenixApiManager = client;
  }
  
  public static void setZennenixDataManager(BeaconScanner scanner, ZennenixPreferences preferences)
  {
    scanner.zennenixDataManager = preferences;
  }
}
