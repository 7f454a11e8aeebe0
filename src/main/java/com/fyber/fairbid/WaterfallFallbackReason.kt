/*
 * Fixes the FallbackInfo arguments for a waterfall fallback, so the caller supplies only the
 * reason.
 */
package com.fyber.fairbid

class WaterfallFallbackReason(fallbackReason: FallbackReason) : FallbackInfo(
    true,
    "WaterfallFallback",
    "waterfall",
    fallbackReason
)
