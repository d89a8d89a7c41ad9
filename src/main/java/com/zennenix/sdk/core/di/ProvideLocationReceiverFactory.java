/*
 * Adapts the module's provideLocationReceiver method to Dagger's Factory interface. create is the
 * entry point DaggerAppComponent uses, and the static method works without a factory instance.
 */
package com.zennenix.sdk.core.di;

import com.zennenix.sdk.core.broadcasts.LocationUpdatesBroadcastReceiver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the LocationUpdatesBroadcastReceiver binding, backed by
 * ZennenixModule.provideLocationReceiver.
 */
public final class ProvideLocationReceiverFactory
  implements Factory<LocationUpdatesBroadcastReceiver>
{
  private final ZennenixModule module;
  
  @Override
  public final LocationUpdatesBroadcastReceiver get()
  {
    return provide();
  }
  
  public ProvideLocationReceiverFactory(ZennenixModule module)
  {
    this.module = module;
  }
  
  public final LocationUpdatesBroadcastReceiver provide()
  {
    return provideLocationReceiver(this.module);
  }
  
  public static ProvideLocationReceiverFactory create(ZennenixModule module)
  {
    return new ProvideLocationReceiverFactory(module);
  }
  
  /**
   * A null from the module raises NullPointerException with the given message, and a non-null
   * receiver is returned unchanged. The module is called again on every get(), since nothing is
   * cached here.
   */
  public static LocationUpdatesBroadcastReceiver provideLocationReceiver(ZennenixModule instance)
  {
    return Preconditions.checkNotNull(instance.provideLocationReceiver(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
