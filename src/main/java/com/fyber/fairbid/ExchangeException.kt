/*
 * An adapter exception whose fallback reason is always EXCHANGE.
 */
package com.fyber.fairbid

internal class ExchangeException(message: String): AdapterException2(
        message, FallbackReason.EXCHANGE
)
