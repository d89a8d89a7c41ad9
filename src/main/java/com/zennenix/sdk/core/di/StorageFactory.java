package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * BeaconScanner is produced by provideBeaconScanner(). No caching, so the module is asked on
 * every get().
 */
public final class StorageFactory implements Factory<BeaconScanner> {
  private final RepositoryModule module;

  public StorageFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final BeaconScanner get() {
    return provideStorage();
  }

  public final BeaconScanner provideStorage() {
    return providesStorage(module);
  }

  public static StorageFactory create(RepositoryModule module) {
    return new StorageFactory(module);
  }

  /**
   * A null from the module throws NullPointerException here.
   */
  public static BeaconScanner providesStorage(RepositoryModule module) {
    return Preconditions.checkNotNull(module.provideBeaconScanner(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
