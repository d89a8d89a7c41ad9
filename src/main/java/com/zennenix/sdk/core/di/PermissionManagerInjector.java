/*
 * Injects a PermissionManager by resolving two providers, Context and then ZennenixPreferences,
 * and writing each into its field through a static setter.
 */
package com.zennenix.sdk.core.di;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Members injector for PermissionManager. It sets the Context and a ZennenixPreferences reference.
 */
public final class PermissionManagerInjector
  implements MembersInjector<PermissionManager>
{
  private Provider<Context> contextProvider;
  private Provider<ZennenixPreferences> configProvider;
  
  public PermissionManagerInjector(Provider<Context> contextProvider, Provider<ZennenixPreferences> configProvider)
  {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }
  
  @Override
  public final void injectMembers(PermissionManager permissionManager)
  {
    injectPermissionManagerMembers(permissionManager);
  }
  
  /**
   * The Context is set first. If the preferences get() throws, the manager keeps its new Context
   * and an unchanged zennenixDataManager.
   */
  public final void injectPermissionManagerMembers(PermissionManager permissionManager)
  {
    setContext(permissionManager, this.contextProvider.get());
    setDataManager(permissionManager, this.configProvider.get());
  }
  
  public static void setContext(PermissionManager permissionManager, Context context)
  {
    permissionManager.context = context;
  }
  
  /**
   * Stores the preferences in zennenixDataManager with no null check.
   */
  public static void setDataManager(PermissionManager permissionManager, ZennenixPreferences preferences)
  {
    permissionManager.zennenixDataManager = preferences;
  }
}
