/*
 * Sealed set of update outcomes: downloaded, nothing available, an install state in progress, or
 * an available update carrying the manager and its AppUpdateInfo, each built only through internal
 * constructors.
 */
package com.google.android.play.core.ktx

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallState

@Suppress("unused")
public sealed class AppUpdateResult {

    public class Downloaded internal constructor(private val appUpdateManager: AppUpdateManager) : AppUpdateResult()

    /**
     * A single shared instance, since this case carries no data.
     */
    public object NotAvailable : AppUpdateResult()

    public class InProgress internal constructor(
        private val installState: InstallState
    ) : AppUpdateResult()

    public class Available internal constructor(
        private val appUpdateManager: AppUpdateManager,
        private val updateInfo: AppUpdateInfo
    ) : AppUpdateResult()
}
