/*
 * Carries a fixed error message that is always reported as not retryable.
 */
package com.fyber.fairbid

internal class ErrorMessageInfo(private val message: String) : ErrorInfoInterface {
    override fun getMessage(): String = message

    override fun isRetryable(): Boolean = false
}
