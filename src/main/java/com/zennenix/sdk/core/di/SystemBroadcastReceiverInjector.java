/*
 * Equips a SystemBroadcastReceiver with a ZennenixClient, ZennenixPreferences, DeviceInfo,
 * BluetoothDeviceScanner and ZennenixLocationManager. The constructor keeps five providers.
 * injectReceiverMembers calls get() on each once and stores the results through public static
 * setters, in an order that differs from the constructor's.
 */
package com.zennenix.sdk.core.di;

import com.zennenix.sdk.core.broadcasts.SystemBroadcastReceiver;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SystemBroadcastReceiverInjector
  implements MembersInjector<SystemBroadcastReceiver>
{
  private Provider<DeviceInfo> gsonHolderProvider;
  private Provider<ZennenixClient> zennenixClientProvider;
  private Provider<ZennenixPreferences> configProvider;
  private Provider<BluetoothDeviceScanner> bluetoothDeviceScannerProvider;
  private Provider<ZennenixLocationManager> locationManagerProvider;
  
  public SystemBroadcastReceiverInjector(Provider<DeviceInfo> gsonHolderProvider, Provider<ZennenixClient> zennenixClientProvider, Provider<ZennenixPreferences> configProvider, Provider<BluetoothDeviceScanner> bluetoothDeviceScannerProvider, Provider<ZennenixLocationManager> locationManagerProvider)
  {
    this.gsonHolderProvider = gsonHolderProvider;
    this.zennenixClientProvider = zennenixClientProvider;
    this.configProvider = configProvider;
    this.bluetoothDeviceScannerProvider = bluetoothDeviceScannerProvider;
    this.locationManagerProvider = locationManagerProvider;
  }
  
  @Override
  public final void injectMembers(SystemBroadcastReceiver receiver)
  {
    injectReceiverMembers(receiver);
  }
  
  /**
   * BluetoothDeviceScanner is resolved eagerly, so any work needed to create it happens during
   * this call, after the client, preferences and DeviceInfo are already set.
   */
  public final void injectReceiverMembers(SystemBroadcastReceiver receiver)
  {
    setApiManager(receiver, this.zennenixClientProvider.get());
    setDataManager(receiver, this.configProvider.get());
    setUtils(receiver, this.gsonHolderProvider.get());
    setBluetoothDeviceManager(receiver, this.bluetoothDeviceScannerProvider.get());
    setLocationManager(receiver, this.locationManagerProvider.get());
  }
  
  /**
   * The receiver is in the broadcasts package, so these fields need public access for the writes
   * from here.
   */
  public static void setApiManager(SystemBroadcastReceiver receiver, ZennenixClient client)
  {
    receiver.zennenixApiManager = client;
  }
  
  public static void setDataManager(SystemBroadcastReceiver receiver, ZennenixPreferences preferences)
  {
    receiver.zennenixDataManager = preferences;
  }
  
  public static void setUtils(SystemBroadcastReceiver receiver, DeviceInfo deviceInfo)
  {
    receiver.zennenixUtils = deviceInfo;
  }
  
  /**
   * The scanner is kept in the field named zennenixBluetoothDeviceManager.
   */
  public static void setBluetoothDeviceManager(SystemBroadcastReceiver receiver, BluetoothDeviceScanner scanner)
  {
    receiver.zennenixBluetoothDeviceManager = scanner;
  }
  
  public static void setLocationManager(SystemBroadcastReceiver receiver, ZennenixLocationManager locationManager)
  {
    receiver.zennenixLocationManager = locationManager;
  }
}
