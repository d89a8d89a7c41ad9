/*
 * Populates a WifiScanner's Context, ZennenixClient, ZennenixPreferences and DeviceInfo through
 * static setters fed by four providers. injectMembers only forwards to injectWifiScannerMembers.
 */
package com.zennenix.sdk.core.di;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Members injector for WifiScanner. ZennenixClient refers back to this type lazily, which allows the
 * eager client lookup here.
 */
public final class WifiScannerInjector
  implements MembersInjector<WifiScanner>
{
  private Provider<Context> contextProvider;
  private Provider<DeviceInfo> gsonHolderProvider;
  private Provider<ZennenixClient> zennenixClientProvider;
  private Provider<ZennenixPreferences> configProvider;
  
  public WifiScannerInjector(Provider<Context> contextProvider, Provider<DeviceInfo> gsonHolderProvider, Provider<ZennenixClient> zennenixClientProvider, Provider<ZennenixPreferences> configProvider)
  {
    this.contextProvider = contextProvider;
    this.gsonHolderProvider = gsonHolderProvider;
    this.zennenixClientProvider = zennenixClientProvider;
    this.configProvider = configProvider;
  }
  
  @Override
  public final void injectMembers(WifiScanner wifiScanner)
  {
    injectWifiScannerMembers(wifiScanner);
  }
  
  /**
   * The get() calls run in the order Context, client, preferences, DeviceInfo, unlike the
   * constructor. Because the client is looked up second, any work to build it runs before the last
   * two fields are filled.
   */
  public final void injectWifiScannerMembers(WifiScanner wifiScanner)
  {
    setContext(wifiScanner, this.contextProvider.get());
    setZennenixApiManager(wifiScanner, this.zennenixClientProvider.get());
    setZennenixDataManager(wifiScanner, this.configProvider.get());
    setZennenixUtils(wifiScanner, this.gsonHolderProvider.get());
  }
  
  public static void setContext(WifiScanner wifiScanner, Context context)
  {
    wifiScanner.context = context;
  }
  
  /**
   * This can resolve ZennenixClient, whose WifiScanner field is a Lazy, so no recursive injection
   * happens at this point.
   */
  public static void setZennenixApiManager(WifiScanner wifiScanner, ZennenixClient client)
  {
    wifiScanner.zennenixApiManager = client;
  }
  
  /**
   * Writes the preferences into zennenixDataManager with no null check.
   */
  public static void setZennenixDataManager(WifiScanner wifiScanner, ZennenixPreferences preferences)
  {
    wifiScanner.zennenixDataManager = preferences;
  }
  
  /**
   * The DeviceInfo goes into zennenixUtils, the last field this injector sets.
   */
  public static void setZennenixUtils(WifiScanner wifiScanner, DeviceInfo deviceInfo)
  {
    wifiScanner.zennenixUtils = deviceInfo;
  }
}
