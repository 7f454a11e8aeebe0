/*
 * A FallbackInfo with constant arguments reporting the exchange fallback reason.
 */
package com.fyber.fairbid

class ExchangeFallbackWaterfall : FallbackInfo(
    true,
    "WaterfallDtxFallback",
    "waterfall",
    FallbackReason.EXCHANGE_FALLBACK
)
