/*
 * An adapter exception whose fallback reason is always AUCTION.
 */
package com.fyber.fairbid

class AuctionException2(message: String) : AdapterException(message, FallbackReason.AUCTION)
