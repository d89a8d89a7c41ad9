package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * ZennenixLocationManager is produced by provideZennenixLocationManager() on every get(), with no caching.
 */
public final class BeaconFactory implements Factory<ZennenixLocationManager> {
  private final RepositoryModule module;

  public BeaconFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final ZennenixLocationManager get() {
    return provideBeacon();
  }

  public final ZennenixLocationManager provideBeacon() {
    return providesBeacon(module);
  }

  public static BeaconFactory create(RepositoryModule module) {
    return new BeaconFactory(module);
  }

  /**
   * A null from the module throws NullPointerException.
   */
  public static ZennenixLocationManager providesBeacon(RepositoryModule module) {
    return Preconditions.checkNotNull(module.provideZennenixLocationManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
