/*
 * Gives ZennenixPreferences its Context, Database, Gson, Resources and DeviceInfo. The constructor
 * stores five providers. injectPreferencesMembers resolves them one by one and writes each value
 * through a static setter.
 */
package com.zennenix.sdk.core.di;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Members injector for ZennenixPreferences. It supplies storage, serialisation and resources.
 */
public final class ZennenixPreferencesInjector
  implements MembersInjector<ZennenixPreferences>
{
  private Provider<Context> contextProvider;
  private Provider<Resources> resourcesProvider;
  /**
   * The Database from this provider is stored in the field named prefs.
   */
  private Provider<Database> databaseProvider;
  private Provider<DeviceInfo> gsonHolderProvider;
  private Provider<Gson> gsonProvider;
  
  public ZennenixPreferencesInjector(Provider<Context> contextProvider, Provider<Resources> resourcesProvider, Provider<Database> databaseProvider, Provider<DeviceInfo> gsonHolderProvider, Provider<Gson> gsonProvider)
  {
    this.contextProvider = contextProvider;
    this.resourcesProvider = resourcesProvider;
    this.databaseProvider = databaseProvider;
    this.gsonHolderProvider = gsonHolderProvider;
    this.gsonProvider = gsonProvider;
  }
  
  @Override
  public final void injectMembers(ZennenixPreferences preferences)
  {
    injectPreferencesMembers(preferences);
  }
  
  /**
   * DeviceInfo is fetched eagerly here, while DeviceInfo receives ZennenixPreferences only lazily
   * (see DeviceInfoInjector). That breaks the cycle between the two types.
   */
  public final void injectPreferencesMembers(ZennenixPreferences preferences)
  {
    setContext(preferences, this.contextProvider.get());
    setPrefs(preferences, this.databaseProvider.get());
    setGson(preferences, this.gsonProvider.get());
    setResources(preferences, this.resourcesProvider.get());
    // DeviceInfo is resolved last, after the storage, Gson and Resources fields are already set.
    // If creating it fails, the first four fields keep their new values.
    setZennenixUtils(preferences, this.gsonHolderProvider.get());
  }
  
  public static void setContext(ZennenixPreferences preferences, Context context)
  {
    preferences.context = context;
  }
  
  public static void setPrefs(ZennenixPreferences preferences, Database database)
  {
    preferences.prefs = database;
  }
  
  /**
   * Stores a Gson separate from the one DeviceInfoInjector gives DeviceInfo. Whether both are one
   * object depends on the providers passed in.
   */
  public static void setGson(ZennenixPreferences preferences, Gson gson)
  {
    preferences.gson = gson;
  }
  
  /**
   * Resources is written without a check, so a null provider result is stored as null.
   */
  public static void setResources(ZennenixPreferences preferences, Resources resources)
  {
    preferences.resources = resources;
  }
  
  public static void setZennenixUtils(ZennenixPreferences preferences, DeviceInfo deviceInfo)
  {
    preferences.zennenixUtils = deviceInfo;
  }
}
