/*
 * Fills a DeviceInfo with a Context, a Gson and a Lazy handle to ZennenixPreferences.
 * injectMembers forwards to injectDeviceInfoMembers. That method reads the first two providers
 * immediately and wraps the third, so no preferences object is created during injection.
 */
package com.zennenix.sdk.core.di;

import android.content.Context;

import com.google.gson.Gson;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DeviceInfoInjector
  implements MembersInjector<DeviceInfo>
{
  private Provider<Context> contextProvider;
  private Provider<Gson> gsonProvider;
  private Provider<ZennenixPreferences> configProvider;
  
  public DeviceInfoInjector(Provider<Context> contextProvider, Provider<Gson> gsonProvider, Provider<ZennenixPreferences> configProvider)
  {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.configProvider = configProvider;
  }
  
  @Override
  public final void injectMembers(DeviceInfo deviceInfo)
  {
    injectDeviceInfoMembers(deviceInfo);
  }
  
  public final void injectDeviceInfoMembers(DeviceInfo deviceInfo)
  {
    // Context and Gson are resolved immediately. A failure in either get() stops injection before
    // the lazy field is set.
    setContext(deviceInfo, this.contextProvider.get());
    setGson(deviceInfo, this.gsonProvider.get());
    // ZennenixPreferences is injected with a DeviceInfo (see ZennenixPreferencesInjector). Deferring
    // this lookup with DoubleCheck.lazy avoids resolving the two types inside each other. The first
    // get() then creates the preferences and caches them.
    setDataManager(deviceInfo, DoubleCheck.lazy(this.configProvider));
  }
  
  public static void setContext(DeviceInfo deviceInfo, Context context)
  {
    deviceInfo.context = context;
  }
  
  public static void setGson(DeviceInfo deviceInfo, Gson gson)
  {
    deviceInfo.gson = gson;
  }
  
  /**
   * Takes the Lazy wrapper itself, so code that reads zennenixDataManager must call get() on it to
   * reach the preferences.
   */
  public static void setDataManager(DeviceInfo deviceInfo, Lazy<ZennenixPreferences> preferences)
  {
    deviceInfo.zennenixDataManager = preferences;
  }
}
