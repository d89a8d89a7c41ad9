package com.zennenix.sdk.core.service.models

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Represents a Zennenix Bluetooth device with various attributes.
 *
 * @property macAddress MAC address of the device.
 * @property category Optional category of the device.
 * @property name Optional name of the device.
 * @property state State of the device.
 * @property subCategory Optional sub-category of the device.
 * @property type Optional type of the device.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class ZennenixBluetoothDevice(
    val macAddress: String?,
    val category: Int?,
    val name: String?,
    val state: Int,
    val subCategory: Int?,
    val type: Int?
) : Parcelable
