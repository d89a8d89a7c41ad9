@file:JvmName("GeofenceEventResponseKt")

package com.zennenix.sdk.core.service.models.responses

/**
 * Reports false for an empty list; the list itself is never null here.
 */
fun GeofenceEventResponse.hasGeofenceList(): Boolean {
    return geofenceList.isNotEmpty()
}
