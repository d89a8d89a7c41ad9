/*
 * Turns ZennenixModule.provideDeviceInfo into a Factory: get() goes through provide() to the
 * static method, which calls the module and rejects a null result.
 */
package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory that exposes ZennenixModule.provideDeviceInfo as the DeviceInfo binding.
 */
public final class ProvideDeviceInfoFactory
  implements Factory<DeviceInfo>
{
  private final ZennenixModule module;
  
  @Override
  public final DeviceInfo get()
  {
    return provide();
  }
  
  public ProvideDeviceInfoFactory(ZennenixModule module)
  {
    this.module = module;
  }
  
  public final DeviceInfo provide()
  {
    return provideDeviceInfo(this.module);
  }
  
  public static ProvideDeviceInfoFactory create(ZennenixModule module)
  {
    return new ProvideDeviceInfoFactory(module);
  }
  
  /**
   * Preconditions.checkNotNull throws NullPointerException with this message when the module
   * returns null. The factory keeps no instance, so each call asks the module again.
   */
  public static DeviceInfo provideDeviceInfo(ZennenixModule instance)
  {
    return Preconditions.checkNotNull(instance.provideDeviceInfo(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
