/*
 * Supplies ZennenixLocationManager from RepositoryModule. get() passes through the instance method
 * to the static helper, which is the only place the module is called.
 */
package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * ZennenixLocationManager is produced by provideZennenixLocationManager() on every get(), with no caching.
 */
public final class ZennenixLocationManagerFactory implements Factory<ZennenixLocationManager> {
  private final RepositoryModule module;

  public ZennenixLocationManagerFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final ZennenixLocationManager get() {
    return provideZennenixLocationManager();
  }

  public final ZennenixLocationManager provideZennenixLocationManager() {
    return providesZennenixLocationManager(module);
  }

  /**
   * Equivalent to the constructor; each call yields a separate factory bound to the given module.
   */
  public static ZennenixLocationManagerFactory create(RepositoryModule module) {
    return new ZennenixLocationManagerFactory(module);
  }

  /**
   * A null from the module throws NullPointerException with the fixed message instead of being
   * returned.
   */
  public static ZennenixLocationManager providesZennenixLocationManager(RepositoryModule module) {
    return Preconditions.checkNotNull(module.provideZennenixLocationManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
