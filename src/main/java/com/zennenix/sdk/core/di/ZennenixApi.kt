/*
 * Declares the Retrofit service for the backend: seven POST endpoints, each a suspend function
 * that takes a request body and returns the HTTP Response with its decoded body. Because the
 * result is Response<T> rather than T, an HTTP error status does not throw. Callers check the
 * status and read the body themselves, while I/O failures still throw from the suspend call.
 */
package com.zennenix.sdk.core.di

import com.zennenix.sdk.core.service.models.requests.BeaconEventRequest
import com.zennenix.sdk.core.service.models.requests.BeaconExitEventRequest
import com.zennenix.sdk.core.service.models.requests.BluetoothDeviceEventRequest
import com.zennenix.sdk.core.service.models.requests.GeofenceEventRequest
import com.zennenix.sdk.core.service.models.requests.InitRequest
import com.zennenix.sdk.core.service.models.requests.UserInteractionRequest
import com.zennenix.sdk.core.service.models.requests.WifiEventRequest
import com.zennenix.sdk.core.service.models.responses.BaseEventResponse
import com.zennenix.sdk.core.service.models.responses.BaseResponse
import com.zennenix.sdk.core.service.models.responses.GeofenceEventResponse
import com.zennenix.sdk.core.service.models.responses.InitResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Backend endpoints, relative to the base URL of NetworkModule. Every call posts a JSON body; the
 * events carry the access token of the last init answer in their accessToken field.
 */
interface ZennenixApi {

  /**
   * Paths have no leading slash, so Retrofit appends them to the base URL's path. With a base URL
   * ending in /v1/, this call posts to /v1/init.
   */
  @POST("init")
  suspend fun init(@Body request: InitRequest): Response<InitResponse>

  @POST("events/beacon")
  suspend fun sendBeaconEvent(@Body request: BeaconEventRequest): Response<BaseEventResponse>

  @POST("events/beacon-exit")
  suspend fun sendBeaconExitEvent(@Body request: BeaconExitEventRequest): Response<BaseResponse>

  @POST("events/bluetooth")
  suspend fun sendBluetoothDeviceEvent(@Body request: BluetoothDeviceEventRequest): Response<BaseEventResponse>

  @POST("events/wifi")
  suspend fun sendWifiEvent(@Body request: WifiEventRequest): Response<BaseEventResponse>

  @POST("events/geofence")
  suspend fun sendGeofenceEvent(@Body request: GeofenceEventRequest): Response<GeofenceEventResponse>

  @POST("events/interaction")
  suspend fun sendUserInteraction(@Body request: UserInteractionRequest): Response<BaseResponse>
}
