package com.zennenix.sdk

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import com.zennenix.sdk.core.Zennenix
import kotlin.jvm.JvmStatic

/**
 * Builder-style entry point; integrationId, optionalKey and pushToken stay null until set, and
 * initialize passes whatever is set at that moment.
 */
object ZennenixSDK {

  private var integrationId: String? = null
    private var optionalKey: String? = null
    private var pushToken: String? = null

    fun integrationId(integrationId: String): ZennenixSDK {
      this.integrationId = integrationId
      return this
    }

    fun optionalKey(optionalKey: String): ZennenixSDK {
      this.optionalKey = optionalKey
      return this
    }

    fun pushToken(pushToken: String): ZennenixSDK {
      this.pushToken = pushToken
      return this
    }

    /**
     * Call after the builder setters, since values set later are not passed to Zennenix.init.
     */
    fun initialize() {
      Zennenix.init(
        integrationId,
        optionalKey,
        pushToken
      )
    }

    @JvmStatic
    fun application(application: Application) {
      Zennenix.application(application)
    }

    /**
     * If the application is using Zennenix Ads, set [adsEnabled] to true.
     *
     * @param [config] a [ZennenixConfig] entity.
     */
    @JvmStatic
    fun configure(config: ZennenixConfig) {
      Zennenix.configure(config.adsEnabled)
    }

    /**
     * This method should be called from the host activity in onRequestPermissionsResult method.
     * For checking all the requests from library now only ACCESS_FINE_LOCATION is supported
     */
    @JvmStatic
    fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        // Only ACCESS_FINE_LOCATION is acted on; its result is read at the index matching the
        // permission.
        permissions.forEachIndexed { index, permission ->
            when (permission) {
                // A missing result counts as not granted.
                Manifest.permission.ACCESS_FINE_LOCATION ->
                    Zennenix.setLocationPermissionGranted(grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED)
            }
        }
    }
  }
