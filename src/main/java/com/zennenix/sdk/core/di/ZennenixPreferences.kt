/*
 * Persists SDK settings and cached server state as key/value entries in the injected Database.
 * Each write goes through savePref, which puts the value and then calls apply. Simple values such
 * as the app key, tokens, ids and flags map to single keys and return a default when unset.
 * Geofences and the init response are stored as Gson JSON strings and decoded on read. Some values
 * have a separate changed flag or a has-check that tells an unset key from its default, and the
 * two suspend checks compare values reported by DeviceInfo now with the stored ones on
 * Dispatchers.Default.
 */
package com.zennenix.sdk.core.di

import android.content.Context
import android.content.res.Resources
import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.service.models.SuperGeofence
import com.zennenix.sdk.core.service.models.responses.InitResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.UUID
import javax.inject.Inject

class ZennenixPreferences {
    @Inject
    lateinit var prefs: Database

    @Inject
    lateinit var resources: Resources

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var zennenixUtils: DeviceInfo

    init {
        // Injection runs in init, so the lateinit fields are set before any method can run;
        // Zennenix.component must already exist.
        Zennenix.component.inject(this)
    }

    /**
     * Every setter in this class writes through here, so each stored value gets its own apply
     * call.
     */
    private fun savePref(key: String, value: Any) {
        prefs.put(key, value)
        prefs.apply()
    }

    fun isGeofencesAdded(): Boolean = prefs.get("com.zennenix.sdk.core.GEOFENCES_ADDED_KEY", false)

    fun setGeofencesAdded(value: Boolean) {
        savePref("com.zennenix.sdk.core.GEOFENCES_ADDED_KEY", value)
    }

    fun getGeofenceList(): Map<String, SuperGeofence> {
        val geofenceJsonList = prefs.get("geofence_list", "{}")
        // With no saved list, the default "{}" decodes to an empty map rather than null.
        val geofenceMap: Map<String, SuperGeofence> = gson.fromJson(geofenceJsonList, object : TypeToken<Map<String, SuperGeofence>>() {}.type)
        // debug message is built but not logged
        logTag()
        "GeoList(${geofenceMap.size}): ${geofenceMap.toString()}"

        return geofenceMap
    }

    /**
     * Replaces the whole stored map; its keys become JSON object keys, so getGeofenceList returns
     * the same keys.
     */
    fun setGeofenceList(geofenceList: Map<String, SuperGeofence>) {
        val json = gson.toJson(geofenceList)
        savePref("geofence_list", json)
    }

    fun getInitResponse(): InitResponse? {
        val initResponseJson = prefs.get("init_response", "")
        // With nothing saved, the default "" reaches Gson, which returns null for empty input;
        // that is why the return type is nullable.
        return gson.fromJson(initResponseJson, InitResponse::class.java)
    }

    fun setInitResponse(response: InitResponse?) {
        val json = gson.toJson(response, InitResponse::class.java)
        // Stamps the current time from DeviceInfo before storing the response, so the time and the
        // response are written by two separate apply calls.
        setInitRequestTime(zennenixUtils.getCurrentTimeMillis())
        savePref("init_response", json)
    }

    /**
     * An unset key yields 0L, not null, despite the nullable type.
     */
    fun getInitRequestTime(): Long? = prefs.get("init_request_time", 0L)

    fun setInitRequestTime(initRequestTime: Long?) {
            // The elvis return leaves the function before savePref when the argument is null, so
            // the previous time stays in place.
            savePref("init_request_time", initRequestTime ?: return)
    }

    fun getSubscriberUuid(): String {
        var suuid = prefs.get("subscriber_uuid", "")
        // The id is created on the first call and persisted, so later calls return the same value.
        if (suuid.isEmpty()) {
            suuid = UUID.randomUUID().toString()
            savePref("subscriber_uuid", suuid)
        }
        // UUID.toString gives lowercase hex, so the stored form stays lowercase while callers
        // always receive the uppercased copy.
        return suuid.toUpperCase(Locale.ENGLISH)
    }

    fun getAppKey(): String = prefs.get("com.zennenix.sdk.appKey", "")

    fun setAppKey(value: String) {
        savePref("com.zennenix.sdk.appKey", value)
    }

    fun getNotificationSmallIcon(): Int = prefs.get("com.zennenix.sdk.notificationSmallIcon", 0)

    fun setNotificationSmallIcon(value: Int) {
        savePref("com.zennenix.sdk.notificationSmallIcon", value)
    }

    fun getNotificationColor(): Any {
        val colorResource = prefs.get("com.zennenix.sdk.notificationColor", 0)
        // A stored 0 means no color was set and gives ""; any other value is treated as a string
        // resource id and resolved through resources.
        return if (colorResource == 0) {
            ""
        } else {
            resources.getString(colorResource)
        }
    }

    fun setNotificationColor(value: Any) {
        savePref("com.zennenix.sdk.notificationColor", value)
    }

    fun getIntegrationId(): String = prefs.get("integration_id", "")

    fun setIntegrationId(value: String) {
        savePref("integration_id", value)
    }

    /**
     * The changed flags are stored apart from their values, and no value setter here updates them,
     * so callers set both.
     */
    fun isIntegrationIdChanged(): Boolean = prefs.get("integration_id_changed", false)

    fun setIntegrationIdChanged(value: Boolean) {
        savePref("integration_id_changed", value)
    }

    fun getOptionalKey(): String = prefs.get("optional_key", "")

    fun setOptionalKey(value: String) {
        savePref("optional_key", value)
    }

    fun isOptionalKeyChanged(): Boolean = prefs.get("optional_key_changed", false)

    fun setOptionalKeyChanged(value: Boolean) {
        savePref("optional_key_changed", value)
    }

    fun getPushToken(): String = prefs.get("push_token", "")

    fun setPushToken(value: String) {
        savePref("push_token", value)
    }

    fun isPushTokenChanged(): Boolean = prefs.get("push_token_changed", false)

    fun setPushTokenChanged(value: Boolean) {
        savePref("push_token_changed", value)
    }

    fun getAdvertisingId(): String = prefs.get("advertising_id", "")

    fun setAdvertisingId(value: String) {
        savePref("advertising_id", value)
    }

    fun getUserLocale(): String? = prefs.get("user_locale", "")

    // a null value is rejected with a NullPointerException
    fun setUserLocale(userLocale: String?) {
        userLocale?.let { savePref("user_locale", it) }!!
    }

    // a null value is rejected with a NullPointerException
    fun setIdfb(idfb: String?) {
        idfb?.let { savePref("idfb", it) }!!
    }

    suspend fun hasAdvertisingIdChanged(): Boolean = withContext(Dispatchers.Default) {
        val newAdvertisingId = zennenixUtils.getAdvertisingId()
        // Compares the value from zennenixUtils with the last stored one; an unset store holds "", so
        // any nonempty id counts as changed.
        return@withContext newAdvertisingId != getAdvertisingId()
    }

    suspend fun hasLocaleChanged(): Boolean = withContext(Dispatchers.Default) {
        // debug message is built but not logged
        logTag()
        "new local: ${zennenixUtils.getDefaultLocale()} - old local: ${getUserLocale()}"
        // As with the advertising check, an unset stored locale reads as "", so the first call
        // compares the device locale against that default.
        val newLocale = zennenixUtils.getDefaultLocale()
        return@withContext newLocale != getUserLocale()
    }

    fun getWifiRequestTime(): Long? {
        return prefs.get("wifi_request_time", 0L)
    }

    // a null value is rejected with a NullPointerException
    fun setWifiRequestTime(wifiRequestTime: Long?) {
        wifiRequestTime?.let { savePref("wifi_request_time", it) }!!
    }

    fun isAppAdsEnabled(): Boolean {
        // Defaults to true when never set; hasAppAdsEnabled tells an unset key from a stored true.
        return prefs.get("app_ads_enabled", true)
    }

    fun setAppAdsEnabled(value: Boolean) {
        savePref("app_ads_enabled", value)
    }

    /**
     * Checks whether the key is present in getAll rather than reading its value, so a stored false
     * still gives true.
     */
    fun hasAppAdsEnabled(): Boolean = prefs.getAll().containsKey("app_ads_enabled")

    fun isLocationPermissionGranted(): Boolean = prefs.get("location_permission_granted", false)

    fun setLocationPermissionGranted(value: Boolean) {
        savePref("location_permission_granted", value)
    }

    /**
     * Presence check like hasAppAdsEnabled, so it separates "never recorded" from a stored false
     * returned by isLocationPermissionGranted.
     */
    fun hasLocationPermissionGranted(): Boolean = prefs.getAll().containsKey("location_permission_granted")
}
