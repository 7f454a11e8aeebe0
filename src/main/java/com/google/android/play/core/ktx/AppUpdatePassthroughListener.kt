/*
 * Forwards each install state to a wrapped listener and, once the status is terminal, runs
 * disposeAction with this wrapper so its owner can close or unregister it.
 */
package com.google.android.play.core.ktx

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus

internal class AppUpdatePassthroughListener(
    private val listener: InstallStateUpdatedListener,
    private val disposeAction: (AppUpdatePassthroughListener) -> Unit
) : InstallStateUpdatedListener {

    override fun onStateUpdate(installState: InstallState) {
        // Forwarding comes first, so the wrapped listener still sees the terminal state before
        // disposal.
        listener.onStateUpdate(installState)
        when (installState.c()) {
            InstallStatus.UNKNOWN,
            InstallStatus.DOWNLOADED,
            InstallStatus.FAILED,
            InstallStatus.CANCELED -> {
                disposeAction(this@AppUpdatePassthroughListener)
            }
        }
    }
}
