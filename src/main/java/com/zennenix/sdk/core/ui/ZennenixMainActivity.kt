package com.zennenix.sdk.core.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.di.DeviceInfo
import com.zennenix.sdk.core.service.models.Notification
import com.zennenix.sdk.core.ui.template.TemplateActivity
import javax.inject.Inject

class ZennenixMainActivity : FragmentActivity() {

    private val TAG: String by lazy { ZennenixMainActivity::class.java.simpleName }

    @Inject
    lateinit var zennenixUtils: DeviceInfo

    init {
        // Injection runs in the constructor, before onCreate, so zennenixUtils is set by the time
        // onCreate uses it. Zennenix.component must already exist when Android creates this activity.
        Zennenix.component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent == null) finish()
        intent?.let {
            // The extras must carry a Notification under "notification". If it is missing, the !!
            // throws.
            val notification = (it.extras?.get("notification") as Notification?)!!
            // getBoolean reads a missing key as false. The value is null only when there are no
            // extras at all.
            val isForegroundMode: Boolean? = it.extras?.getBoolean("foreground_mode")
            // finish() only marks this activity to close, so the steps below still run.
            finish()
            if (!Zennenix.isAppAlive) {
                // The debug message is built but not logged.
                TAG
                "isAppAlive: ${Zennenix.isAppAlive}"
                zennenixUtils.launchApp()
            }
            val intentTemplate = Intent(this, TemplateActivity::class.java)
            intentTemplate.putExtra("notification", notification)
            intentTemplate.putExtra("foreground_mode", isForegroundMode)
            startActivity(intentTemplate)
        }
    }
}
