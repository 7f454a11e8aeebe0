/*
 * Groups what one HyprMX session setup needs; the consent status is shared by all instances
 * through a static field, while started is a per-instance thread-safe flag.
 */
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.internal.user.IUser
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMX
import java.util.concurrent.atomic.AtomicBoolean

class HyprMxSessionConfig(val hyprMX: HyprMX, val context: Context, val user: IUser, val distributorId: String, val shouldStart: Boolean, val listener: HyprmxInitListener) {
    companion object {
        @JvmField
        var consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN
    }

    val started = AtomicBoolean(false)
}
