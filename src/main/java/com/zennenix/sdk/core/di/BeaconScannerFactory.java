/*
 * Supplies BeaconScanner from RepositoryModule. get() goes through the instance method to a static
 * helper, which calls the module and null-checks the result.
 */
package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * BeaconScanner is produced by provideBeaconScanner(). No caching, so the module is asked on
 * every get().
 */
public final class BeaconScannerFactory implements Factory<BeaconScanner> {
  private final RepositoryModule module;

  public BeaconScannerFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final BeaconScanner get() {
    return provideBeaconScanner();
  }

  public final BeaconScanner provideBeaconScanner() {
    return providesBeaconScanner(module);
  }

  public static BeaconScannerFactory create(RepositoryModule module) {
    return new BeaconScannerFactory(module);
  }

  /**
   * A null from the module becomes a NullPointerException with the fixed message, so callers never
   * receive null.
   */
  public static BeaconScanner providesBeaconScanner(RepositoryModule module) {
    return Preconditions.checkNotNull(module.provideBeaconScanner(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
