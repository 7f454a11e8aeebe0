/*
 * Completes a banner request's future with the error when the request fails, so whoever waits on
 * the future receives the throwable instead of a result.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Logger

internal class BannerRequestErrorHandler(val future: SettableFuture<*>) :
    ErrorCallback {
    override fun onError(throwable: Throwable) {
        Logger.debug(
            """
                        |BannerView - Banner request finished with an error - ${throwable.message}
                        |Setting its result to be used on the next time interval""".trimMargin()
        )
        future.setException(throwable)
    }
}
