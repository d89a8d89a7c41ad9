/*
 * Supplies BluetoothDeviceScanner from RepositoryModule. get() goes through
 * provideBluetoothDeviceScanner() to the static helper, which holds the only module call.
 */
package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * BluetoothDeviceScanner comes from provideBluetoothDeviceScanner() and is fetched again on every
 * get().
 */
public final class BluetoothDeviceScannerFactory implements Factory<BluetoothDeviceScanner> {
  private final RepositoryModule module;

  public BluetoothDeviceScannerFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final BluetoothDeviceScanner get() {
    return provideBluetoothDeviceScanner();
  }

  public final BluetoothDeviceScanner provideBluetoothDeviceScanner() {
    return providesBluetoothDeviceScanner(module);
  }

  /**
   * Same as calling the constructor; each call makes a separate factory over the given module.
   */
  public static BluetoothDeviceScannerFactory create(RepositoryModule module) {
    return new BluetoothDeviceScannerFactory(module);
  }

  /**
   * Throws NullPointerException with the fixed message when the module returns null, so get()
   * never returns null.
   */
  public static BluetoothDeviceScanner providesBluetoothDeviceScanner(RepositoryModule module) {
    return Preconditions.checkNotNull(module.provideBluetoothDeviceScanner(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
