package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * GeofenceManager comes from provideGeofenceManager(). This factory keeps nothing between calls.
 */
public final class ConfigStoreFactory implements Factory<GeofenceManager> {
  private final RepositoryModule module;

  public ConfigStoreFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final GeofenceManager get() {
    return provideConfigStore();
  }

  public final GeofenceManager provideConfigStore() {
    return providesConfigStore(module);
  }

  public static ConfigStoreFactory create(RepositoryModule module) {
    return new ConfigStoreFactory(module);
  }

  /**
   * A null from the module makes this throw NullPointerException.
   */
  public static GeofenceManager providesConfigStore(RepositoryModule module) {
    return Preconditions.checkNotNull(module.provideGeofenceManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
