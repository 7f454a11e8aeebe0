/*
 * Signals an auction failure tagged with the AUCTION fallback reason.
 */
package com.fyber.fairbid

internal class AuctionException(message: String) : AdapterException2(
    message = message, fallbackReason = FallbackReason.AUCTION
)
