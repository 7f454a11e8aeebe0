/*
 * Maps each HyprMX error to a FairBid request failure; any code not listed falls through to
 * UNKNOWN.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.hyprmx.android.sdk.core.HyprMXErrors

fun HyprMXErrors.toRequestFailure() = when (this) {
    HyprMXErrors.NO_FILL -> RequestFailure.NO_FILL
    HyprMXErrors.DISPLAY_ERROR -> RequestFailure.INTERNAL
    HyprMXErrors.PLACEMENT_DOES_NOT_EXIST -> RequestFailure.CONFIGURATION_ERROR
    HyprMXErrors.SDK_NOT_INITIALIZED -> RequestFailure.ADAPTER_NOT_STARTED
    // A missing size, a missing name or an invalid banner placement all count as configuration
    // errors, the same as a placement that does not exist.
    HyprMXErrors.AD_SIZE_NOT_SET, HyprMXErrors.PLACEMENT_NAME_NOT_SET,
    HyprMXErrors.INVALID_BANNER_PLACEMENT_NAME -> RequestFailure.CONFIGURATION_ERROR
    HyprMXErrors.AD_FAILED_TO_RENDER -> RequestFailure.INTERNAL
    else -> RequestFailure.UNKNOWN
}
