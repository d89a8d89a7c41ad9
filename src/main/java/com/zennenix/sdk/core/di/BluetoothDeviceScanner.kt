/*
 * Collects Bluetooth devices reported through onDeviceFound and keeps one entry per address. When
 * the stored init response enables Bluetooth device events, each call sends the whole collection
 * to the server.
 */
package com.zennenix.sdk.core.di

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.service.models.ZennenixBluetoothDevice
import com.zennenix.sdk.core.service.models.responses.isBluetoothDeviceEventEnabled
import javax.inject.Inject

/**
 * Listen Bluetooth device events.
 */
class BluetoothDeviceScanner {
    /**
     * Injection runs in init, before any call can read the lateinit fields below.
     */
    init {
        Zennenix.component.inject(this)
    }

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var zennenixApiManager: ZennenixClient

    @Inject
    lateinit var zennenixDataManager: ZennenixPreferences

    private val TAG: String by lazy { BluetoothDeviceScanner::class.java.simpleName }

    /**
     * Entries are never removed, so each send includes every device seen since this object was
     * created.
     */
    private val discoveredDevices = mutableMapOf<String, ZennenixBluetoothDevice>()

    @SuppressLint("NewApi")
    fun onDeviceFound(device: BluetoothDevice?, state: Int): Unit = with(device) {
        if (this?.name != null) {
            // The state description is only built, nothing is printed
            DeviceInfo.ConnectionState.values()
                .also {
                    "${device?.name} is ${it[state]}"
                }
        }
        // With a null device, every field except state is null.
        val bluetoothDevice = ZennenixBluetoothDevice(
            device?.address,
            device?.bluetoothClass?.majorDeviceClass,
            device?.name,
            state,
            device?.bluetoothClass?.deviceClass,
            device?.type
        )

        // A device without an address is not stored, but the call still sends what was collected
        // earlier.
        bluetoothDevice.macAddress?.let {
            discoveredDevices[it] = bluetoothDevice
        }

        // Nothing is sent when no init response is stored.
        zennenixDataManager.getInitResponse()?.let { initResponse ->
            if (initResponse.isBluetoothDeviceEventEnabled() && discoveredDevices.isNotEmpty()) {
                zennenixApiManager.sendBluetoothDeviceEvent(discoveredDevices.values.toList())
            }
        }
    }
}
