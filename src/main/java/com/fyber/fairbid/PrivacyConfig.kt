/*
 * Holds privacy-related settings: muted is delegated to MediationFlagProperty, while the
 * advertising-ID flag is reported inverted through PrivacyProvider.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.FairBidState

import java.util.concurrent.atomic.AtomicBoolean

class PrivacyConfig(
    val state: FairBidState
) : PrivacyProvider {

    val mutedFlag = AtomicBoolean(true)

    var muted: Boolean by MediationFlagProperty(this)

    var sessionId: String? = null

    var userAgent: String = ""

    var advertisingIdEnabled: Boolean = true

    override fun isAdvertisingIdDisabled() = !advertisingIdEnabled
}
