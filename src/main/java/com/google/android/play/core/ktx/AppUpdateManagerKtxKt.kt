@file:JvmName("AppUpdateManagerKtxKt")

package com.google.android.play.core.ktx

import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallException
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Requests updates info about the app update.
 *
 * @return result once [Task] gets completed successfully.
 * @throws Exception error when [Task] fails or complete exceptionally.
 */
public suspend fun AppUpdateManager.requestAppUpdateInfo(): AppUpdateInfo = runTask(b())

/**
 * Suspends until [task] completes and returns its result; [onCanceled] runs when the coroutine is cancelled.
 */
public suspend fun <T> runTask(task: Task<T>, onCanceled: () -> Unit = {}): T =
    suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { onCanceled() }
        // A task that has already finished is resolved at once. Otherwise the success or failure
        // listener below resumes the coroutine.
        if (task.isComplete) {
            if (task.isSuccessful) {
                continuation.resume(task.result)
            } else {
                continuation.resumeWithException(task.exception!!)
            }
        } else {
            task.addOnSuccessListener { continuation.resume(it) }
            task.addOnFailureListener { continuation.resumeWithException(it) }
        }
    }

/**
 * Sends [element] without suspending and tells whether it was accepted.
 */
public fun <E> SendChannel<E>.trySendResult(element: E): Boolean = trySend(element).isSuccess

/**
 * Requests update flow.
 */
public fun AppUpdateManager.requestUpdateFlow(): Flow<AppUpdateResult> = callbackFlow {
    // Forwards install states into the channel, and closes the channel when the wrapper sees a
    // terminal status.
    val passthroughListener = AppUpdatePassthroughListener(
        listener = InstallStateUpdatedListener {
            when (it.c()) {
                // the update has been downloaded
                InstallStatus.DOWNLOADED -> {
                    trySendResult(AppUpdateResult.Downloaded(appUpdateManager = this@requestUpdateFlow))
                }
                // any other status is reported as progress
                else -> trySendResult(AppUpdateResult.InProgress(it))
            }
        },
        disposeAction = {
            close()
        }
    )

    // Any other availability value emits nothing and leaves the flow open until the collector
    // cancels.
    b().addOnSuccessListener { lastInfo ->
        when (lastInfo.d()) {
            // update availability is unknown, fail the flow.
            UpdateAvailability.UNKNOWN -> {
                // Ends the flow with an error, not a result.
                close(InstallException(-2))
            }
            // everything is up to date
            UpdateAvailability.UPDATE_NOT_AVAILABLE -> {
                // Send before close: trySend fails on a closed channel, so the result would be
                // dropped.
                trySendResult(AppUpdateResult.NotAvailable)
                close()
            }
            // update is available or in progress, set up the listener.
            UpdateAvailability.UPDATE_AVAILABLE, UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                if (lastInfo.a() == InstallStatus.DOWNLOADED) {
                    trySendResult(AppUpdateResult.Downloaded(appUpdateManager = this@requestUpdateFlow))
                    close()
                } else {
                    // Registered before Available is emitted, so state updates that follow it
                    // reach the channel.
                    c(passthroughListener)
                    trySendResult(AppUpdateResult.Available(appUpdateManager = this@requestUpdateFlow, updateInfo = lastInfo))
                }
            }
            else -> {
                // do nothing
            }
        }
    }.addOnFailureListener {
        close(it)
    }

    // Suspends until the channel closes or collection is cancelled, then passes the listener to e.
    awaitClose { e(passthroughListener) }
}
