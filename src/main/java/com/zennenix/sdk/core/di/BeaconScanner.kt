/*
 * Ranges nearby beacons through the AltBeacon library and reports them to the server as sighting
 * and exit events. configureBeaconManager sets the parsers and scan periods, and startBeaconEvents
 * binds this object as the library's consumer. Once the service connects, onBeaconServiceConnect
 * registers a notifier that passes every ranged batch to processRangedBeacons. That method keeps
 * activeBeacons keyed "major:minor", sends sighting events when new keys appear or eventInterval
 * has passed, and sends exit events for beacons unseen for exitInterval. stopBeaconEvents unbinds
 * and, when Bluetooth is off, reports every active beacon as exited.
 */
package com.zennenix.sdk.core.di

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.service.models.ZennenixBeacon
import com.zennenix.sdk.core.service.models.responses.isBeaconEventEnabled
import javax.inject.Inject
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region

/**
 * Scan surrounding beacons and sends the event to the zennenix server.
 */
class BeaconScanner : BeaconConsumer {
    /**
     * Filled by Zennenix.component.inject in init; reading any of these lateinit fields before
     * injection throws.
     */
    @Inject
    lateinit var context: Context

    @Inject
    lateinit var zennenixUtils: DeviceInfo

    @Inject
    internal lateinit var zennenixPermissionManager: PermissionManager

    @Inject
    lateinit var zennenixApiManager: ZennenixClient

    @Inject
    lateinit var zennenixDataManager: ZennenixPreferences

    private val TAG: String by lazy { BeaconScanner::class.java.simpleName }

    /**
     * Lazy so that context is read only after init has injected it.
     */
    private val beaconManager: BeaconManager by lazy { BeaconManager.getInstanceForApplication(context) }

    /**
     * Beacons currently treated as present, keyed "major:minor"; each value's extraDataFields[2]
     * holds the time it was last seen.
     */
    private val activeBeacons = mutableMapOf<String, Beacon>()
    /**
     * Sighting payloads built by recordBeacon for one send, keyed by majorMinor and cleared after
     * each ranging batch.
     */
    private val beaconEvents = mutableMapOf<String, ZennenixBeacon>()

    /**
     * Keys of beacons judged to have exited, gathered for one exit event and cleared after it.
     */
    private val missingBeacons = mutableListOf<String>()

    /**
     * Time of the last sighting send; it is reset on start, so the first periodic send waits a
     * full eventInterval.
     */
    private var lastEventTime = 0L

    private var eventInterval = 0L
    private var exitInterval = 0L

    /**
     * Injection must run first because toMillis below uses the injected zennenixUtils; these
     * intervals are only defaults until startBeaconEvents reads the init response.
     */
    init {
        Zennenix.component.inject(this)
        lastEventTime = System.currentTimeMillis()
        eventInterval = zennenixUtils.toMillis(60.0)
        exitInterval = zennenixUtils.toMillis(60.0)
    }

    /**
     * These BeaconConsumer calls are delegated to the injected context so the library can bind its
     * scanning service.
     */
    override fun getApplicationContext(): Context = context

    override fun unbindService(conn: ServiceConnection) {
        context.unbindService(conn)
    }

    override fun bindService(service: Intent, conn: ServiceConnection, flags: Int): Boolean {
        return context.bindService(service, conn, flags)
    }

    /**
     * Called by the library after a bind succeeds.
     */
    override fun onBeaconServiceConnect() {
        val rangeNotifier = object : RangeNotifier {
            override fun didRangeBeaconsInRegion(beacons: MutableCollection<Beacon>, region: Region) {
                processRangedBeacons(beacons.toList(), region)
            }
        }

        try {
            // Null identifiers make the region match every beacon, so all filtering happens in
            // processRangedBeacons.
            val region = Region("com.zennenix.beacon", null, null, null)
            beaconManager.startRangingBeaconsInRegion(region)
            // Clearing before adding keeps a single notifier, so a rebind does not deliver each
            // batch twice.
            beaconManager.removeAllRangeNotifiers()
            beaconManager.addRangeNotifier(rangeNotifier)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Configure beacon manager with supporting parsers and default configurations.
     */
    internal fun configureBeaconManager() {
        // Clearing first means repeated calls leave exactly these six parsers instead of
        // accumulating duplicates.
        beaconManager.beaconParsers.clear()
        beaconManager.beaconParsers.add(
            BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25")
        )
        beaconManager.beaconParsers.add(
            BeaconParser().setBeaconLayout("s:0-1=feaa,m:2-2=30,p:3-3:-41,i:4-11")
        )
        beaconManager.beaconParsers.add(
            BeaconParser().setBeaconLayout("x,s:0-1=feaa,m:2-2=20,d:3-3,d:4-5,d:6-7,d:8-11,d:12-15")
        )
        beaconManager.beaconParsers.add(
            BeaconParser().setBeaconLayout("s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19")
        )
        beaconManager.beaconParsers.add(
            BeaconParser().setBeaconLayout("s:0-1=feaa,m:2-2=10,p:3-3:-41,i:4-21v")
        )
        beaconManager.beaconParsers.add(
            BeaconParser().setBeaconLayout("s:0-1=fed8,m:2-2=00,p:3-3:-41,i:4-21v")
        )
        // A static setting, so it applies to the library as a whole rather than to this manager
        // only.
        BeaconManager.setAndroidLScanningDisabled(true)

        (getInitResponse()?.foregroundBeaconScanPeriod ?: 7.0).also {
            beaconManager.foregroundScanPeriod = zennenixUtils.toMillis(it)
        }

        (getInitResponse()?.foregroundBeaconBetweenScanPeriod ?: 50.0).also {
            beaconManager.foregroundBetweenScanPeriod =
                zennenixUtils.toMillis(it)
        }

        (getInitResponse()?.backgroundBeaconScanPeriod ?: 7.0).also {
            beaconManager.backgroundScanPeriod = zennenixUtils.toMillis(it)
        }

        (getInitResponse()?.backgroundBeaconBetweenScanPeriod ?: 50.0).also {
            beaconManager.backgroundBetweenScanPeriod =
                zennenixUtils.toMillis(it)
        }
    }

    /**
     * When beacon events are enabled and scanning is available, this refreshes both intervals from
     * the init response and binds; when events are disabled, it only stops.
     */
    fun startBeaconEvents() {
        val isBeaconEventsEnabled = getInitResponse()?.isBeaconEventEnabled()!!
        if (isBeaconEventsEnabled) {
            if (beaconManager.checkAvailability()) {
                eventInterval = zennenixUtils.toMillis(
                    getInitResponse()?.beaconEventInterval ?: 60.0
                )
                exitInterval = zennenixUtils.toMillis(
                    getInitResponse()?.beaconExitInterval ?: 60.0
                )
                this.lastEventTime = System.currentTimeMillis()

                // Drops any earlier binding first, so a repeated start rebinds instead of stacking
                // bindings.
                stopBeaconEvents()

                beaconManager.bind(this@BeaconScanner)
            }
        } else {
            stopBeaconEvents()
        }
    }

    /**
     * Stop scanning beacons and remove range notifiers from beacon manager.
     */
    fun stopBeaconEvents() {
        // Does nothing unless bound, so a second call has no effect.
        if (beaconManager.isBound(this)) {
            beaconManager.unbind(this)
            beaconManager.removeAllRangeNotifiers()

            // Exits are flushed here only when Bluetooth is off; with Bluetooth on, active beacons
            // are kept and aged out by later batches.
            if (!zennenixUtils.isBluetoothEnabled) {
                if (activeBeacons.isNotEmpty()) {
                    activeBeacons.values.forEach { beacon ->
                        missingBeacons.add(beaconKey(beacon, false))
                    }
                }

                // The three collections are cleared only after an exit event is sent; when nothing
                // is missing they are left as they are.
                if (missingBeacons.isNotEmpty()) {
                    zennenixApiManager.sendBeaconExitEvent(missingBeacons.toList())

                    activeBeacons.clear()
                    beaconEvents.clear()
                    missingBeacons.clear()
                }
            }
        }
    }

    /**
     * Filter ranged beacons from this list. Compare the beacon's uuid with existing values comes from init response.
     *
     * @param beacons Beacons detected in a particular region.
     */
    private fun processRangedBeacons(beacons: List<Beacon>, region: Region) {
        // Beacons whose id1 is in the UUID list go to filterBeacons; the others are keyed here by
        // "major:minor", with extraDataFields set to major, minor and the current time.
        val filteredBeacons = mutableListOf<Beacon>()
        val zennenixBeacons = mutableMapOf<String, Beacon>()

        for (beacon in beacons) {
            // Without a UUID list, every beacon in the batch is skipped and only the ageing of
            // existing entries takes place.
            val uuidList = getInitResponse()?.UUIDList?.toHashSet() ?: continue
            if (zennenixUtils.containsIgnoreCase(
                    uuidList,
                    beacon.id1.toString()
                )
            ) filteredBeacons.add(beacon)
            else {
                try {
                    // A beacon with any missing identifier is skipped; the rest of the batch is
                    // still processed.
                    if (beacon.id1 == null || beacon.id1.toString().isEmpty() ||
                        beacon.id2 == null || beacon.id2.toString().isEmpty() ||
                        beacon.id3 == null || beacon.id3.toString().isEmpty()
                    ) continue

                    // Any exception from these conversions lands in the catch and skips only this
                    // beacon.
                    val major = beacon.id2.toInt()
                    val minor = beacon.id3.toInt()
                    beacon.extraDataFields = mutableListOf<Long>(
                        major.toLong(), minor.toLong(), System.currentTimeMillis()
                    )
                    zennenixBeacons["$major:$minor"] = beacon
                } catch (e: Exception) {
                    e.printStackTrace()
                    continue
                }
            }
        }
        // Results from filterBeacons are added last, so for a shared key they replace the entry
        // built above.
        zennenixBeacons.putAll(zennenixUtils.filterBeacons(filteredBeacons))

        var newBeaconsDetected = false

        // The flag is set only when the map already holds something. A lone beacon arriving into
        // an empty map triggers no immediate send. With keys A and B arriving into an empty map, A
        // fills it and B sets the flag.
        zennenixBeacons.forEach { (key, beacon) ->
            if (activeBeacons.isNotEmpty()) {
                if (!activeBeacons.containsKey(key)) newBeaconsDetected = true
            }
            activeBeacons[key] = beacon
        }

        var beaconExited = false

        // Iterates over a copy because entries are removed inside the loop. Example: with
        // exitInterval 60000 and a beacon last seen at 1000, the beacon exits on the first batch
        // at or after 61000. A beacon without extraDataFields reads as seen at 0 and exits at
        // once.
        activeBeacons.toMap().forEach { (key, beacon) ->
            if (System.currentTimeMillis() - beacon.lastSeenTime() >= this.exitInterval) {
                missingBeacons.add(beaconKey(beacon, false))
                activeBeacons.remove(key)
                beaconExited = true
            }
        }

        if (beaconExited) {
            zennenixApiManager.sendBeaconExitEvent(missingBeacons.toList())
        }

        // Sending here resets lastEventTime, so the periodic check below normally does not send
        // again in the same batch.
        if (newBeaconsDetected) sendBeaconEvents()

        val eventTimeDiff = System.currentTimeMillis() - lastEventTime

        // Example: with eventInterval 60000 and the last send at 0, any batch at 60000 or later
        // sends again if a beacon is active.
        if (eventTimeDiff >= this.eventInterval && activeBeacons.isNotEmpty()) {
            sendBeaconEvents()
        }

        // Both collections hold data for one batch only, so their entries never carry into the
        // next send.
        beaconEvents.clear()
        missingBeacons.clear()
    }

    /**
     * Distance is multiplied by 100, and the key comes from beaconKey, so it matches the
     * activeBeacons key.
     */
    private fun recordBeacon(beacon: Beacon) {
        val beaconEvent = ZennenixBeacon(
            beacon.dataFields[0].toDouble(),
            beacon.distance * 100,
            beacon.bluetoothAddress,
            beaconKey(beacon, false),
            beacon.bluetoothName,
            zennenixUtils.getProximityLabel(beacon.distance),
            beacon.rssi,
            beacon.txPower,
            beacon.id1.toString()
        )
        beaconEvents[beaconEvent.majorMinor] = beaconEvent
    }

    /**
     * Send active beacon list to the remote server.
     */
    private fun sendBeaconEvents() {
        // Every active beacon is reported, not only the new ones.
        for (beacon in activeBeacons.values) recordBeacon(beacon)

        zennenixApiManager.sendBeaconEvent(beaconEvents.values.toList())
        lastEventTime = System.currentTimeMillis()
    }

    /**
     * Every call passes false, so the result is always "id2:id3", the same form as the keys built
     * in processRangedBeacons.
     */
    private fun beaconKey(beacon: Beacon, isAltBeacon: Boolean): String {
        return if (isAltBeacon && beacon.extraDataFields.isNotEmpty()) {
            "${beacon.extraDataFields[0]}:${beacon.extraDataFields[1]}"
        } else "${beacon.id2}:${beacon.id3}"
    }

    /**
     * Index 2 is the timestamp stored when the beacon was keyed.
     */
    private fun Beacon.lastSeenTime(): Long {
        return if (this.extraDataFields.isNotEmpty()) this.extraDataFields[2] else 0L
    }

    private fun getInitResponse() = zennenixDataManager.getInitResponse()

    companion object
}
