/*
 * Supplies GeofenceManager from RepositoryModule. get() runs through the instance method into the
 * static helper, so the module can also be asked without a factory object.
 */
package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * GeofenceManager comes from provideGeofenceManager(). This factory keeps nothing between calls.
 */
public final class GeofenceManagerFactory implements Factory<GeofenceManager> {
  private final RepositoryModule module;

  public GeofenceManagerFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final GeofenceManager get() {
    return provideGeofenceManager();
  }

  public final GeofenceManager provideGeofenceManager() {
    return providesGeofenceManager(module);
  }

  public static GeofenceManagerFactory create(RepositoryModule module) {
    return new GeofenceManagerFactory(module);
  }

  /**
   * The module's result is null-checked; null throws NullPointerException with the fixed message
   * instead of reaching the caller.
   */
  public static GeofenceManager providesGeofenceManager(RepositoryModule module) {
    return Preconditions.checkNotNull(module.provideGeofenceManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
