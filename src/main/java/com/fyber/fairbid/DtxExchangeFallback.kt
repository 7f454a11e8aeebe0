/*
 * Fixes a FallbackInfo that always falls back to the exchange network, varying only its reason.
 */
package com.fyber.fairbid

internal class DtxExchangeFallback(fallbackReason: FallbackReason) :
    FallbackInfo(
        shouldFallback = true,
        decisionReason = "DtxFallback",
        networkName = "exchange",
        reason = fallbackReason
    )
