/*
 * Timeout exception that also carries the timeout amount and its unit.
 */
package com.fyber.fairbid

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class FetchTimeoutException(val timeoutMillis: Long, val unit: TimeUnit, message: String) :
    TimeoutException(message)
