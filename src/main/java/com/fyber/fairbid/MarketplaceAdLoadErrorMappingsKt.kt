/*
 * Converts a Marketplace load error into a RequestFailure. Failed loads become UNAVAILABLE and
 * unsupported ad types a configuration error. The not-ready, parse and validation failures become
 * INTERNAL, and anything else becomes UNKNOWN.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.marketplace.fairbid.bridge.MarketplaceAdLoadError

internal fun MarketplaceAdLoadError.toRequestFailure(): RequestFailure {
    return when (this) {
        MarketplaceAdLoadError.FAILED_TO_LOAD_AD -> RequestFailure.UNAVAILABLE
        MarketplaceAdLoadError.UNSUPPORTED_AD_TYPE -> RequestFailure.CONFIGURATION_ERROR
        MarketplaceAdLoadError.FMP_NOT_READY_TO_LOAD_ADS -> RequestFailure.INTERNAL
        MarketplaceAdLoadError.FAILED_TO_PARSE_AD_CONTENT -> RequestFailure.INTERNAL
        MarketplaceAdLoadError.RESPONSE_VALIDATION_FAILED -> RequestFailure.INTERNAL
        else -> RequestFailure.UNKNOWN
    }
}
