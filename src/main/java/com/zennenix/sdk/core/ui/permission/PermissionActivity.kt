/*
 * Hands a permission session to a waiting coroutine. A caller registers a CompletableDeferred, and
 * the activity completes it with itself once created. The caller then calls requestPermissions and
 * reads the answers from the channel held in the view model. Answers arrive as granted and denied
 * lists, and finish closes the channel and drops any waiter. The companion's pendingResult is
 * shared by all instances, so registerPending must run before the activity reaches onPostCreate,
 * or no instance completes that deferred.
 */
package com.zennenix.sdk.core.ui.permission

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.di.PermissionRequestResult
import com.zennenix.sdk.core.di.PermissionSession
import com.zennenix.sdk.core.di.PermissionViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.ReceiveChannel

class PermissionActivity : FragmentActivity(), ActivityCompat.OnRequestPermissionsResultCallback, PermissionSession {

    companion object {

        /**
         * Holds one waiter at a time; a second registerPending replaces the first, whose deferred
         * is then never completed here.
         */
        private var pendingResult: CompletableDeferred<PermissionSession>? = null

        fun registerPending(result: CompletableDeferred<PermissionSession>?) {
            pendingResult = result
        }
    }

    private val TAG: String by lazy { PermissionActivity::class.java.simpleName }

    private lateinit var viewModel: PermissionViewModel

    init {
        Zennenix.component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window takes no touch events.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        // The channel lives in the view model, which is retained across configuration changes, so
        // a recreated activity hands out the same channel.
        viewModel = ViewModelProviders.of(this).get(PermissionViewModel::class.java)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Completing here rather than in onCreate means viewModel is already set when the resumed
        // caller calls getResultChannel. Clearing it stops a later recreation from handing out
        // another instance.
        pendingResult?.complete(this)
        pendingResult = null
    }

    override fun getResultChannel(): ReceiveChannel<PermissionRequestResult> {
        return viewModel.channel
    }

    /**
     * Prompts the user for permission to use a device capability.
     */
    override fun requestPermissions(permissions: Array<String>) {
        // The request code 5589 is the value onRequestPermissionsResult matches on, so answers to
        // other requests are ignored.
        ActivityCompat.requestPermissions(
            this,
            permissions,
            5589
        )
    }

    /**
     * Splits the answered permissions into granted and denied ones and sends them to the channel.
     */
    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 5589) {
            val granted = mutableListOf<String>()
            val notGranted = mutableListOf<String>()
            // permissions and grantResults are read in parallel by index. For example, [CAMERA,
            // RECORD_AUDIO] with [GRANTED, DENIED] gives granted [CAMERA] and notGranted
            // [RECORD_AUDIO]. Any result code other than the three listed lands in neither list.
            for (i in permissions.indices) {
                when (grantResults[i]) {
                    PackageManager.PERMISSION_GRANTED -> granted.add(permissions[i])
                    PackageManager.PERMISSION_DENIED -> notGranted.add(permissions[i])
                    PermissionChecker.PERMISSION_DENIED_APP_OP -> notGranted.add(permissions[i])
                }
            }

            // offer sends without suspending, since this callback is not a coroutine.
            viewModel.channel.offer(PermissionRequestResult(granted, notGranted))
        }
    }

    override fun finish() {
        super.finish()
        // Closing ends the receiver's iteration over the channel, and clearing pendingResult drops
        // a waiter that was never completed.
        viewModel.channel.close()
        pendingResult = null
    }
}
