package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * WifiScanner comes from provideWifiScanner() and is fetched again on each get().
 */
public final class TrackerFactory implements Factory<WifiScanner> {
  private final RepositoryModule module;

  public TrackerFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final WifiScanner get() {
    return provideTracker();
  }

  public final WifiScanner provideTracker() {
    return providesTracker(module);
  }

  public static TrackerFactory create(RepositoryModule module) {
    return new TrackerFactory(module);
  }

  /**
   * The null check fails fast on a null module result.
   */
  public static WifiScanner providesTracker(RepositoryModule module) {
    return Preconditions.checkNotNull(module.provideWifiScanner(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
