/*
 * Sets the three collaborators of a BluetoothDeviceScanner: the ZennenixClient, the
 * ZennenixPreferences and the Context. It calls get() on providers passed to the constructor and
 * hands each value to a static setter that writes the field directly.
 */
package com.zennenix.sdk.core.di;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BluetoothDeviceScannerInjector
  implements MembersInjector<BluetoothDeviceScanner>
{
  private Provider<Context> contextProvider;
  private Provider<ZennenixClient> zennenixClientProvider;
  private Provider<ZennenixPreferences> configProvider;
  
  public BluetoothDeviceScannerInjector(Provider<Context> contextProvider, Provider<ZennenixClient> zennenixClientProvider, Provider<ZennenixPreferences> configProvider)
  {
    this.contextProvider = contextProvider;
    this.zennenixClientProvider = zennenixClientProvider;
    this.configProvider = configProvider;
  }
  
  @Override
  public final void injectMembers(BluetoothDeviceScanner scanner)
  {
    injectBluetoothDeviceScannerMembers(scanner);
  }
  
  public final void injectBluetoothDeviceScannerMembers(BluetoothDeviceScanner scanner)
  {
    // Client and preferences are resolved before the Context here, which is not the constructor
    // order. A throw from an earlier get() leaves the later fields untouched.
    setZennenixApiManager(scanner, this.zennenixClientProvider.get());
    setZennenixDataManager(scanner, this.configProvider.get());
    setContext(scanner, this.contextProvider.get());
  }
  
  /**
   * The assignment is made from this package, so the scanner's fields need at least package
   * access.
   */
  public static void setZennenixApiManager(BluetoothDeviceScanner scanner, ZennenixClient client)
  {
    scanner.zennenixApiManager = client;
  }
  
  public static void setZennenixDataManager(BluetoothDeviceScanner scanner, ZennenixPreferences preferences)
  {
    scanner.zennenixDataManager = preferences;
  }
  
  public static void setContext(BluetoothDeviceScanner scanner, Context context)
  {
    scanner.context = context;
  }
}
