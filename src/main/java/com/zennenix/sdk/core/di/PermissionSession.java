package com.zennenix.sdk.core.di;

import kotlinx.coroutines.channels.ReceiveChannel;

/**
 * The screen that asks the system for permissions and reports the answers on its result channel.
 * Java, so PermissionActivity overrides getResultChannel() and Activity.finish() with one member
 * each while Kotlin callers still read resultChannel as a property.
 */
public interface PermissionSession {

    ReceiveChannel<PermissionRequestResult> getResultChannel();

    void requestPermissions(String... permissions);

    /**
     * Ends the session; no further results come after this.
     */
    void finish();
}
