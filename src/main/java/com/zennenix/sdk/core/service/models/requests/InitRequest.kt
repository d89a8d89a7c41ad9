/*
 * Holds one immutable snapshot of app, device, battery, network, carrier and location details plus
 * keys and identifiers, passable through a Parcel; only the ?-typed fields accept null.
 */
package com.zennenix.sdk.core.service.models.requests

import android.annotation.SuppressLint
import android.os.Parcelable
import com.zennenix.sdk.core.service.models.Carrier
import com.zennenix.sdk.core.service.models.Location
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel writing and CREATOR from the constructor properties, so the
 * missing-CREATOR lint warning is silenced; every property type, Carrier and Location included,
 * must be one Parcelize can write.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class InitRequest(
    val adsEnabled: Boolean,
    val appKey: String,
    val applicationState: String,
    val appName: String?,
    val appVersion: String?,
    val batteryLevel: Double?,
    val batteryState: String?,
    val bluetoothEnabled: Boolean,
    val bundle: String,
    val bundleList: String?,
    val carrier: Carrier?,
    val ctid: String?,
    val handsetBrand: String,
    val handsetModel: String?,
    val handsetOS: String?,
    val idfa: String,
    val idfb: String?,
    val integrationId: String?,
    val language: String?,
    val location: Location,
    val networkStatus: String?,
    val notificationsEnabled: Boolean,
    val optionalKey: String?,
    val ostype: Int,
    val powerMode: Boolean?,
    val pushToken: String?,
    val rat: String?,
    val remoteNotificationsRegistered: Boolean?,
    val resolution: String?,
    val sdkVersion: String?,
    val sdkVersionCode: Int?,
    val timestamp: String?,
    val uuid: String,
) : Parcelable
