package com.zennenix.example

import android.app.Application
import com.zennenix.sdk.ZennenixConfig
import com.zennenix.sdk.ZennenixSDK

/** The host app starts the SDK as an integrator would. */
class ExampleApp : Application() {
    override fun onCreate() {
        super.onCreate()
        ZennenixSDK.application(this)
        ZennenixSDK.integrationId("example-integration").optionalKey("example-key").pushToken("example-push-token").initialize()
        ZennenixSDK.configure(ZennenixConfig(adsEnabled = true))
    }
}
