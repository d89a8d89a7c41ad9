/*
 * Supplies WifiScanner from RepositoryModule through the chain get(), provideWifiScanner(), then
 * the static helper.
 */
package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * WifiScanner comes from provideWifiScanner() and is fetched again on each get().
 */
public final class WifiScannerFactory implements Factory<WifiScanner> {
  private final RepositoryModule module;

  public WifiScannerFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final WifiScanner get() {
    return provideWifiScanner();
  }

  public final WifiScanner provideWifiScanner() {
    return providesWifiScanner(module);
  }

  public static WifiScannerFactory create(RepositoryModule module) {
    return new WifiScannerFactory(module);
  }

  /**
   * The module's result is null-checked here; null throws NullPointerException with the fixed
   * message.
   */
  public static WifiScanner providesWifiScanner(RepositoryModule module) {
    return Preconditions.checkNotNull(module.provideWifiScanner(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
