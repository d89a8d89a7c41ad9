package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * ZennenixPreferences is produced by provideZennenixPreferences(). Every get() goes back to the module.
 */
public final class LocationManagerFactory implements Factory<ZennenixPreferences> {
  private final RepositoryModule module;

  public LocationManagerFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final ZennenixPreferences get() {
    return provideLocationManager();
  }

  public final ZennenixPreferences provideLocationManager() {
    return providesLocationManager(module);
  }

  public static LocationManagerFactory create(RepositoryModule module) {
    return new LocationManagerFactory(module);
  }

  /**
   * A null from the module throws NullPointerException here, not at the place it is used later.
   */
  public static ZennenixPreferences providesLocationManager(RepositoryModule module) {
    return Preconditions.checkNotNull(module.provideZennenixPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
