/*
 * Adapter exception that always carries the PMN fallback reason with its message.
 */
package com.fyber.fairbid

class AdException(message: String) : AdapterException2(
    message,
    (FallbackReason.PMN)
)
