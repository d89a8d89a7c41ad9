package com.zennenix.sdk.core.di

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zennenix.sdk.core.Zennenix
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

public class PermissionManager {

    @Inject
    internal lateinit var context: Context

    @Inject
    internal lateinit var zennenixDataManager: ZennenixPreferences

    private val TAG by lazy { PermissionManager::class.java.simpleName }

    /**
     * Container for a single permission request session.
     */
    private class RequestSession(
        context: Context,
        private val request: PermissionRequest,
        private val requesterFactory: PermissionLauncher = PermissionLauncher.create(),
        private val dispatcher: CoroutineDispatcher = Dispatchers.Main
    ) : CoroutineScope {
        private val pendingPermissions = mutableSetOf<String>()
        private val grantedPermissions = mutableSetOf<String>()
        private val deniedPermissions = mutableSetOf<String>()

        /**
         * Permission requester that triggers a permission request.
         */
        private lateinit var requester: PermissionSession

        /**
         * Continuation tied to this request.
         */
        private lateinit var continuation: CancellableContinuation<PermissionRequestResult>

        override val coroutineContext: CoroutineContext
            get() = dispatcher + job

        /**
         * Weak reference to the context the request was started from.
         */
        private val contextRef = WeakReference(context)

        private val job = Job()
        // The outcome, for callers that attach while the request runs; cancelled with job.
        private val result = CompletableDeferred<PermissionRequestResult>(job)

        suspend fun awaitResult(): PermissionRequestResult {
            // If the starting context has already been collected, no request is made and the
            // grouping is returned unchanged, with the not-granted permissions reported as denied.
            val context = contextRef.get()
                ?: return PermissionRequestResult(request.granted, request.denied)

            return suspendCancellableCoroutine { continuation ->
                startRequest(continuation, context)
            }
        }

        // Waits for the request in flight, leaving the first caller's continuation in place.
        suspend fun awaitResponse(): PermissionRequestResult = result.await()

        private fun startRequest(
            continuation: CancellableContinuation<PermissionRequestResult>,
            context: Context
        ) {
            this.continuation = continuation
            continuation.invokeOnCancellation {
                // A JobCancelledException comes from this session's own job being cancelled; only
                // other cancellations of the caller tear down the job and finish the requester.
                if (it !is JobCancelledException) {
                    job.cancel()
                    if (::requester.isInitialized) {
                        requester.finish()
                    }
                }
            }

            // Every permission that was not granted at grouping time starts as pending; the
            // session completes once each has been reported as granted or denied.
            pendingPermissions.addAll(request.denied)
            grantedPermissions.addAll(request.granted)
            dispatchPermissionRequest(context)
        }

        /**
         * Launches a coroutine that obtains a requester, asks it for the permissions that
         * aren't granted yet and collects the results it reports.
         */
        private fun dispatchPermissionRequest(context: Context) {
            launch {
                // The requester is assigned before any result is read, which lets cancellation
                // check isInitialized to tell whether a request was actually sent.
                requester = requesterFactory.launchPermissionRequest(context).await()
                requester.requestPermissions(*request.denied.toTypedArray())

                val results = requester.resultChannel
                // Reading continues until the requester closes the channel; one batch may settle
                // only some pending permissions, so every batch goes through completeIfDone.
                for (result in results) {
                    moveToGranted(result.grantedPermissions)
                    markDenied(result.deniedPermissions)
                }
            }
        }

        private fun moveToGranted(collection: Collection<String>) {
            pendingPermissions.removeAll(collection)
            grantedPermissions.addAll(collection)
            completeIfDone()
        }

        private fun markDenied(collection: Collection<String>) {
            moveToDenied(collection)
        }

        private fun moveToDenied(collection: Collection<String>) {
            pendingPermissions.removeAll(collection)
            deniedPermissions.addAll(collection)
            completeIfDone()
        }

        /**
         * Once no permission is pending, finishes the requester and resumes the
         * waiting caller with the result.
         */
        private fun completeIfDone() {
            // The isActive check makes completion happen once: a later result batch, or one
            // arriving after cancellation, neither finishes the requester again nor resumes the
            // continuation a second time, which would throw.
            if (pendingPermissions.isEmpty() && continuation.isActive) {
                requester.finish()
                continuation.resume(PermissionRequestResult(grantedPermissions, deniedPermissions).also { result.complete(it) })
            }
        }
    }

    init {
        Zennenix.component.inject(this)
    }

    fun hasPermission(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun isPermissionDenied(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED

    /**
     * Requests a list of permissions.
     *
     * If there is a pending request, waits for its outcome instead. Otherwise, a new
     * request will be created.
     *
     * @param permissions Array with all permissions to be requested.
     */
    suspend fun requestPermissions(
        activity: Activity,
        permissions: Array<String>
    ) = if (hasPendingRequest()) awaitCurrentRequest() else requestPermissionsInternal(
        activity,
        permissions.clone()
    )

    /**
     * If there is a current request in place, wait for it to be completed.
     */
    private suspend fun awaitCurrentRequest(): PermissionRequestResult {
        val request = currentRequest.get()
            ?: throw IllegalStateException("there is no request in progress")

        // The slot is cleared once the awaited session resumes; if the wait throws, the session's
        // own caller clears it.
        return request.awaitResponse().also {
            currentRequest.set(null)
        }
    }

    /**
     * Requests the given permissions that aren't granted yet.
     *
     * Fails if another request is already in progress.
     *
     * @param permissions Array with all permissions to be requested.
     */
    private suspend fun requestPermissionsInternal(
        activity: Activity,
        permissions: Array<String>
    ): PermissionRequestResult {
        val request = groupPermissions(activity, permissions)

        // When everything is already granted, no session is created and the slot stays free.
        return if (request.denied.isNotEmpty()) {
            val session = RequestSession(activity, request)
            // The compare-and-set makes the hasPendingRequest check and the claim of the slot a
            // single step, so two callers racing past that check cannot both start a session.
            if (!currentRequest.compareAndSet(null, session)) {
                throw IllegalStateException(
                    "Can't request permission while another request in progress"
                )
            }
            // The slot is cleared however awaitResult ends, so a cancelled caller does not leave
            // later calls waiting on a finished session.
            try {
                session.awaitResult()
            } finally {
                currentRequest.set(null)
            }
        } else {
            PermissionRequestResult(request.granted, request.denied)
        }
    }

    /**
     * Checks which of the permissions are granted and which still need to be requested.
     *
     * @return a [PermissionRequest] object containing a list of permissions that can
     * be requested, and another with a list of permissions already granted.
     */
    private fun groupPermissions(context: Context, permissions: Array<String>) =
        permissions
            .groupBy {
                // Results are grouped by the platform check result, so each permission lands in
                // the granted or the denied group; any other result value falls into neither.
                ActivityCompat.checkSelfPermission(context, it)
            }.let {
                val denied = it[PackageManager.PERMISSION_DENIED] ?: emptyList()
                val granted = it[PackageManager.PERMISSION_GRANTED] ?: emptyList()
                PermissionRequest(
                    granted = granted,
                    denied = denied
                )
            }

    private fun hasPendingRequest() = currentRequest.get() != null
    private val currentRequest = AtomicReference<RequestSession?>(null)

}
