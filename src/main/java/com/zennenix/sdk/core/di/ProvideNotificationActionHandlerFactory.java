/*
 * Calls ZennenixModule.provideNotificationActionHandler on each get(), through provide() and a
 * static helper that checks the result for null.
 */
package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory that adapts ZennenixModule.provideNotificationActionHandler into a Provider of
 * NotificationActionHandler.
 */
public final class ProvideNotificationActionHandlerFactory
  implements Factory<NotificationActionHandler>
{
  /**
   * Fixed at construction, so every call goes to this same module object.
   */
  private final ZennenixModule module;
  
  @Override
  public final NotificationActionHandler get()
  {
    return provide();
  }
  
  public ProvideNotificationActionHandlerFactory(ZennenixModule module)
  {
    this.module = module;
  }
  
  public final NotificationActionHandler provide()
  {
    return provideNotificationActionHandler(this.module);
  }
  
  public static ProvideNotificationActionHandlerFactory create(ZennenixModule module)
  {
    return new ProvideNotificationActionHandlerFactory(module);
  }
  
  /**
   * Throws NullPointerException with the given message when the module returns null. Any caching
   * comes from a wrapper, such as the DoubleCheck.provider used in DaggerAppComponent.
   */
  public static NotificationActionHandler provideNotificationActionHandler(ZennenixModule instance)
  {
    return Preconditions.checkNotNull(instance.provideNotificationActionHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
