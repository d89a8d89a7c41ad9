package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * BluetoothDeviceScanner comes from provideBluetoothDeviceScanner() and is fetched again on every
 * get().
 */
public final class ScannerFactory implements Factory<BluetoothDeviceScanner> {
  private final RepositoryModule module;

  public ScannerFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final BluetoothDeviceScanner get() {
    return provideScanner();
  }

  public final BluetoothDeviceScanner provideScanner() {
    return providesScanner(module);
  }

  public static ScannerFactory create(RepositoryModule module) {
    return new ScannerFactory(module);
  }

  /**
   * The null check makes a null module result fail immediately.
   */
  public static BluetoothDeviceScanner providesScanner(RepositoryModule module) {
    return Preconditions.checkNotNull(module.provideBluetoothDeviceScanner(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
