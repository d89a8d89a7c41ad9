/*
 * Wires the SDK into a host Android application and keeps its runtime state in one process-wide
 * object. application() must run first: it builds the dependency components that every other
 * method reads, and then starts lifecycle tracking, beacon monitoring and Wi-Fi events unless the
 * device is legacy. init() and the ad and location setters store values in preferences, then call
 * initZennenixSDK. That method decides on a background coroutine whether to send init events
 * again. Activity callbacks keep two counters that drive the alive flag and the
 * foreground/background state reported to DeviceInfo.
 */
package com.zennenix.sdk.core

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log

import com.zennenix.sdk.core.service.models.responses.isBeaconEventEnabled
import com.zennenix.sdk.core.ui.ZennenixMainActivity
import com.zennenix.sdk.core.ui.template.TemplateActivity
import com.zennenix.sdk.core.di.AppComponent
import com.zennenix.sdk.core.di.AppModule
import com.zennenix.sdk.core.di.ZennenixModule
import com.zennenix.sdk.core.di.DaggerAppComponent
import com.zennenix.sdk.core.di.DaggerZennenixComponent
import com.zennenix.sdk.core.di.DeviceInfo
import com.zennenix.sdk.core.di.InjectionComponent
import com.zennenix.sdk.core.di.NetworkModule
import com.zennenix.sdk.core.di.RepositoryModule

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.powersave.BackgroundPowerSaver
import org.altbeacon.beacon.startup.RegionBootstrap

/**
 * The singleton keeps a reference to the Application, which lint flags as a static context field,
 * so this warning is silenced.
 */
@SuppressLint("StaticFieldLeak")
object Zennenix : Application.ActivityLifecycleCallbacks, MonitorNotifier {

    private val TAG by lazy { Zennenix::class.java.simpleName }

    /**
     * True while at least one host-app activity has been created and not yet destroyed; other SDK
     * code can read it.
     */
    internal var isAppAlive: Boolean = false
    /**
     * Resumed minus paused activities, with the SDK's own screens counted too, because those
     * callbacks do no filtering; it decides foreground versus background.
     */
    private var activeActivityCount: Int = 0
    /**
     * Created minus destroyed activities, leaving out ZennenixMainActivity and TemplateActivity.
     */
    private var appActivityCountInTheBackStack: Int = 0

    /**
     * Starts true so the app counts as foreground before the first pause arrives.
     */
    private var isAppInForeground = true
    /**
     * Non-null only while region monitoring is enabled.
     */
    private var regionBootstrap: RegionBootstrap? = null
    private var backgroundPowerSaver: BackgroundPowerSaver? = null

    private var application: Application? = null
    /**
     * Volatile so that a component assigned on the calling thread is visible to the coroutines
     * that read it; reading it before application() runs throws
     * UninitializedPropertyAccessException.
     */
    @Volatile
    private lateinit var applicationComponent: AppComponent
    @Volatile
    internal lateinit var component: InjectionComponent

    fun application(app: Application) {
        this.application = app

        checkApplication()

        // The app component has to exist before the Zennenix component, because the second is
        // built from it.
        applicationComponent = DaggerAppComponent.builder()
            .appModule(AppModule(app))
            .networkModule(NetworkModule())
            .zennenixModule(ZennenixModule())
            .repositoryModule(RepositoryModule())
            .build()
        component = DaggerZennenixComponent.builder()
            .appComponent(applicationComponent)
            .build()

        // On a legacy device the components stay built, so preferences and the getters still work,
        // but lifecycle tracking, beacons and Wi-Fi events are not started.
        if (applicationComponent.deviceInfo().isLegacyDevice()) {
            return
        }

        application?.registerActivityLifecycleCallbacks(this)
        // This only acts if preferences already hold an init response.
        startBeaconMonitoring()
        startWifiEvents()
    }

    /**
     * Only the methods that call this guard fail early; the getters go straight to
     * applicationComponent.
     */
    private fun checkApplication() {
        if (application == null) {
            throw NullPointerException("Are you sure that you have called ZennenixSDK.application(this) in onCreate method in your Application Class?")
        }
    }

    fun init(integrationId: String?, optionalKey: String?, pushToken: String?) {
        checkApplication()
        // Parameters and changed flags are stored before the init check runs, so the coroutine
        // sees the new values.
        saveAppInitParams(application!!.applicationContext, integrationId, optionalKey, pushToken)
        try {
            // The try covers only the launch; code inside the launched coroutine runs later,
            // outside this block.
            initZennenixSDK(false)
        } catch (ex: Exception) {
            Log.e(TAG, ex.printStackTrace().toString())
        }
    }

    fun configure(adsEnabled: Boolean?) {
        // A null argument means ads are enabled.
        setAdsEnabled(adsEnabled ?: true)
    }

    fun getLocationPermissionGranted(): Boolean {
        return applicationComponent.zennenixPreferences().isLocationPermissionGranted()
    }

    fun setLocationPermissionGranted(value: Boolean) {
        checkApplication()
        val sessionRepository = applicationComponent.zennenixPreferences()

        // Even the value was changed, lets call init
        if (!sessionRepository.hasLocationPermissionGranted() || sessionRepository.isLocationPermissionGranted() != value) {
            sessionRepository.setLocationPermissionGranted(value)

            if (sessionRepository.getInitResponse() != null) {
                initZennenixSDK(true)
            }
        }
        // The value is written again on every call, so an unchanged value is still persisted.
        sessionRepository.setLocationPermissionGranted(value)
    }

    fun getAdsEnabled(): Boolean {
        return applicationComponent.zennenixPreferences().isAppAdsEnabled()
    }

    fun setAdsEnabled(value: Boolean) {
        checkApplication()
        val sessionRepository = applicationComponent.zennenixPreferences()

        // Even the value was changed, lets call init
        if (sessionRepository.hasAppAdsEnabled() && sessionRepository.isAppAdsEnabled() == value) {
            sessionRepository.setAppAdsEnabled(value)
            return
        }

        sessionRepository.setAppAdsEnabled(value)

        if (sessionRepository.getInitResponse() != null) {
            // A change to ads only re-inits when "adsEnabled" is a trigger parameter; a stored init
            // response with no init conditions or trigger list has none. The new value is already
            // stored above either way.
            if (sessionRepository.getInitResponse()!!.initConditions?.triggerParameters?.contains(
                    "adsEnabled"
                ) != true
            ) {
                return
            }
            initZennenixSDK(true)
        }
    }

    private fun saveAppInitParams(
        context: Context,
        integrationId: String?,
        optionalKey: String?,
        pushToken: String?
    ) {
        // GET_META_DATA is required, or metaData would not be filled in.
        val applicationInfo: ApplicationInfo = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // metaData is null when the manifest declares no meta-data; an empty Bundle then gives
        // every default.
        val bundle: Bundle = applicationInfo.metaData ?: Bundle()
        // With no manifest entries, the icon falls back to the app icon and the color to
        // Color.TRANSPARENT.
        val notificationSmallIcon: Int =
            bundle.getInt("com.zennenix.sdk.notificationSmallIcon", applicationInfo.icon)
        val notificationColor: Int =
            bundle.getInt("com.zennenix.sdk.notificationColor", Color.TRANSPARENT)
        val sessionRepository = applicationComponent.zennenixPreferences()
        sessionRepository.setAppKey(bundle.getString("com.zennenix.sdk.appKey", ""))
        sessionRepository.setNotificationSmallIcon(notificationSmallIcon)
        sessionRepository.setNotificationColor(notificationColor)
        // Each non-null argument is compared with its stored value, and a mismatch raises its
        // changed flag. A null argument leaves both the value and the flag as they were. Here
        // flags are only ever set to true.
        integrationId?.let {
            if (it != sessionRepository.getIntegrationId())
                sessionRepository.setIntegrationIdChanged(true)
            sessionRepository.setIntegrationId(it)
        }
        optionalKey?.let {
            if (it != sessionRepository.getOptionalKey())
                sessionRepository.setOptionalKeyChanged(true)
            sessionRepository.setOptionalKey(it)
        }
        pushToken?.let {
            if (it != sessionRepository.getPushToken())
                sessionRepository.setPushTokenChanged(true)
            sessionRepository.setPushToken(it)
        }
    }

    private fun initZennenixSDK(isForceInit: Boolean) {
        // Without a dispatcher argument, GlobalScope.launch runs on Dispatchers.Default, so
        // preference reads happen off the caller's thread.
        GlobalScope.launch {
            val sessionRepository = applicationComponent.zennenixPreferences()
            val triggerParameters =
                sessionRepository.getInitResponse()?.initConditions?.triggerParameters
            // The refresh period comes from the stored init conditions, falls back to 1440.0, and
            // is converted to milliseconds by DeviceInfo.
            val refreshPeriod =
                applicationComponent.deviceInfo().toMillis(
                    sessionRepository.getInitResponse()?.initConditions?.refreshPeriod ?: 1440.0
                )
            val initRequestTime = sessionRepository.getInitRequestTime()
            val currentTime = applicationComponent.deviceInfo().getCurrentTimeMillis()
            // If either timestamp is missing, the refresh counts as due.
            val isTimeUp = if (initRequestTime == null || currentTime == null) {
                true
            } else {
                // Example: if the converted period is 60,000, the last request was at 1,000,000
                // and now is 1,060,000, the difference is 60,000, which is >= the period, so
                // isTimeUp is true.
                currentTime - initRequestTime >= refreshPeriod
            }
            // Elvis binds tighter than &&, so this reads as (contains ?: false) && changed; with
            // no trigger list the result is false.
            val integrationIdHasChanged =
                (triggerParameters?.contains("integration_id") ?: false &&
                        sessionRepository.isIntegrationIdChanged())
            val optionalKeyHasChanged =
                (triggerParameters?.contains("optional_key") ?: false &&
                        sessionRepository.isOptionalKeyChanged())
            val pushTokenHasChanged =
                (triggerParameters?.contains("push_token") ?: false &&
                        sessionRepository.isPushTokenChanged())
            // A change in the advertising id or the locale counts only when its key is in the
            // trigger list.
            val advertisingIdHasChanged =
                if (triggerParameters?.contains("idfa") == true) sessionRepository.hasAdvertisingIdChanged() else false
            val localeHasChanged =
                if (triggerParameters?.contains("language") == true) sessionRepository.hasLocaleChanged() else false

            // Any single reason is enough to send init events again; otherwise the coroutine only
            // logs.
            if (isForceInit || isTimeUp || integrationIdHasChanged || optionalKeyHasChanged || advertisingIdHasChanged || pushTokenHasChanged || localeHasChanged) {
                Log.d(
                    TAG, "*** INIT? \n" +
                            " isTimeUp: $isTimeUp, integrationIdChanged: $integrationIdHasChanged, optionalKeyChanged: $optionalKeyHasChanged, " +
                            "isPushTokenChanged: $pushTokenHasChanged, advertisingIdChanged: $advertisingIdHasChanged"
                )
                applicationComponent.zennenixClient().sendInitEvents()
            } else {
                Log.i(TAG, "ZennenixSDK v4.0.5 initialized successfully!")
            }
        }
    }

    //region Beacon Scanning

    internal fun startBeaconMonitoring() {
        // With no stored init response, monitoring is neither started nor stopped.
        val initResponse = applicationComponent.zennenixPreferences().getInitResponse()
        if (initResponse != null) {
            if (initResponse.isBeaconEventEnabled()) {
                try {
                    // The beacon manager is configured before RegionBootstrap is created, and the
                    // power saver is attached after it.
                    applicationComponent.beaconScanner().configureBeaconManager()

                    enableBeaconMonitoring()
                    backgroundPowerSaver = BackgroundPowerSaver(application)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // When beacons are disabled in the init response, any running bootstrap is torn
                // down and ranging is stopped.
                Log.e(TAG, "Beacon Event is not enabled")
                disableBeaconMonitoring()
                stopBeaconRanging()
            }
        }
    }

    private fun enableBeaconMonitoring() {
        // Null identifiers act as wildcards in AltBeacon, so this region matches any beacon.
        val region = Region("com.zennenix.beacon", null, null, null)
        // RegionBootstrap starts monitoring and reports to this object's MonitorNotifier
        // callbacks.
        regionBootstrap = RegionBootstrap(application, this, region)
    }

    private fun disableBeaconMonitoring() {
        // If monitoring was never enabled, this does nothing.
        regionBootstrap?.disable()
        regionBootstrap = null
    }

    override fun didEnterRegion(region: Region) {
        Log.i(TAG, "I just saw a beacon for the first time! didEnterRegion: ${region.uniqueId}")
    }

    override fun didExitRegion(region: Region) {
        Log.i(TAG, "I no longer see a beacon. didExitRegion: ${region.uniqueId}")
    }

    override fun didDetermineStateForRegion(state: Int, region: Region) {
        val stateString = if (state == MonitorNotifier.INSIDE) "INSIDE" else "OUTSIDE"
        Log.i(TAG, "$stateString of Region: ${region.uniqueId}")

        // Only INSIDE starts ranging; every other state value is handled as OUTSIDE and stops it.
        if (state == MonitorNotifier.INSIDE) {
            startBeaconRanging()
        } else {
            stopBeaconRanging()
        }
    }

    private fun startBeaconRanging() {
        Log.i(TAG, "startRanging")
        applicationComponent.beaconScanner().startBeaconEvents()
    }

    private fun stopBeaconRanging() {
        Log.i(TAG, "stopRanging")
        applicationComponent.beaconScanner().stopBeaconEvents()
    }

    //endregion

    private fun startWifiEvents() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                applicationComponent.wifiScanner().sendWifiEvents()
            } catch (ex: Exception) {
                Log.e(TAG, ex.printStackTrace().toString())
            }
        }
    }

    //region LifeCycle

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        // SDK screens are skipped so that they do not keep the host app counted as alive.
        if (isZennenixActivity(activity)) return

        appActivityCountInTheBackStack++
        Log.e(
            TAG,
            "onActivityCreated: $activity - appActivityCountInTheBackStack: $appActivityCountInTheBackStack"
        )
        if (appActivityCountInTheBackStack > 0) {
            isAppAlive = true
            Log.e(TAG, "isAppAlive: ${isAppAlive}")
        }
    }

    override fun onActivityDestroyed(activity: Activity?) {
        if (isZennenixActivity(activity)) return

        // Example: after two creates and one destroy the count is 1 and the app stays alive; a
        // second destroy brings it to 0 and isAppAlive becomes false.
        --appActivityCountInTheBackStack
        Log.e(
            TAG,
            "onActivityDestroyed: ${activity} - appActivityCountInTheBackStack: $appActivityCountInTheBackStack"
        )
        if (appActivityCountInTheBackStack <= 0) {
            isAppAlive = false
            Log.e(TAG, "isAppAlive: ${isAppAlive}")
        }
    }

    override fun onActivityPaused(activity: Activity?) {
        // Once the count drops to zero or below, the app is reported to DeviceInfo as BACKGROUND.
        --activeActivityCount
        if (activeActivityCount <= 0) {
            isAppInForeground = false
            Log.e(TAG, "isAppInForeground: ${isAppInForeground}")
            applicationComponent.deviceInfo()
                .setAppState(DeviceInfo.AppState.BACKGROUND)
        }
    }

    override fun onActivityResumed(activity: Activity?) {
        ++activeActivityCount
        // If pauses outnumbered resumes and the count went negative, a resume resets it to 1.
        if (activeActivityCount <= 0) {
            activeActivityCount = 1
        }

        isAppInForeground = true
        Log.e(TAG, "isAppInForeground: ${isAppInForeground}")
        applicationComponent.deviceInfo()
            .setAppState(DeviceInfo.AppState.FOREGROUND)
    }

    override fun onActivityStarted(activity: Activity?) {
        Log.e(TAG, "onActivityStarted: $activity")
    }

    override fun onActivityStopped(activity: Activity?) {
        Log.e(TAG, "onActivityStopped: $activity")
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    /**
     * Compares class names against the two SDK activity classes; a null activity gives null, which
     * matches neither, so the result is false.
     */
    private fun isZennenixActivity(activity: Activity?): Boolean = activity?.javaClass?.name == ZennenixMainActivity().javaClass.name || activity?.javaClass?.name == TemplateActivity().javaClass.name

    //endregion
}
