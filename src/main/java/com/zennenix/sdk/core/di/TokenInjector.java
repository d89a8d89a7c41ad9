package com.zennenix.sdk.core.di;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Members injector for PermissionManager. It sets the Context and a ZennenixPreferences reference.
 */
public final class TokenInjector
  implements MembersInjector<PermissionManager>
{
  private Provider<Context> contextProvider;
  private Provider<ZennenixPreferences> configProvider;
  
  public TokenInjector(Provider<Context> contextProvider, Provider<ZennenixPreferences> configProvider)
  {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }
  
  @Override
  public final void injectMembers(PermissionManager permissionManager)
  {
    injectTokenMembers(permissionManager);
  }
  
  public final void injectTokenMembers(PermissionManager permissionManager)
  {
    setContext(permissionManager, this.contextProvider.get());
    setRegistry(permissionManager, this.configProvider.get());
  }
  
  public static void setContext(PermissionManager permissionManager, Context context)
  {
    permissionManager.context = context;
  }
  
  /**
   * The preferences are stored in the field named registry, which is the name the manager reads
   * them from.
   */
  public static void setRegistry(PermissionManager permissionManager, ZennenixPreferences preferences)
  {
    permissionManager.registry = preferences;
  }
}
