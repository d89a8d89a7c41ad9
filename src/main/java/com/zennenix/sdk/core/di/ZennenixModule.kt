package com.zennenix.sdk.core.di

import com.zennenix.sdk.core.broadcasts.LocationUpdatesBroadcastReceiver
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class ZennenixModule {

    /**
     * Singleton, so every injection point shares one DeviceInfo.
     */
    @Provides
    @Singleton
    fun provideDeviceInfo() = DeviceInfo()

    @Provides
    @Singleton
    fun provideNotificationActionHandler() = NotificationActionHandler()

    /**
     * One shared receiver instance is provided for the whole component.
     */
    @Provides
    @Singleton
    fun provideLocationReceiver() = LocationUpdatesBroadcastReceiver()

}
