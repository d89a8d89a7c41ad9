/*
 * Asks for fine location when the activity is created, unless it is already granted, and passes
 * every permission result on to the SDK whatever its request code.
 */
package com.zennenix.example

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zennenix.sdk.ZennenixSDK

/** The launcher activity asks for location and hands the answer to the SDK. */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val location = Manifest.permission.ACCESS_FINE_LOCATION
        // If the permission is already granted, no request is made, so no result reaches the SDK
        // from this activity.
        if (ContextCompat.checkSelfPermission(this, location) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(location), LOCATION_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The spread copies the Array<out String> from the framework into a new Array<String>.
        ZennenixSDK.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    companion object {
        /**
         * ExampleRun reads this code back from the last request and replays the result with it.
         */
        const val LOCATION_REQUEST = 1
    }
}
