/*
 * Turns a fetch outcome into a reporting status: success gives FILL, the named failure types map
 * one to one, and any other failure type becomes ADAPTER_ERROR.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchResult

internal object FetchResultMapper {
    fun FetchResult.toFetchStatus(): FetchStatus? =
        if (isSuccess) FetchStatus.FILL
        else when (fetchFailure?.errorType) {
            RequestFailure.TIMEOUT -> FetchStatus.TIMEOUT
            RequestFailure.NO_FILL -> FetchStatus.NO_FILL
            RequestFailure.SKIPPED -> FetchStatus.SKIPPED
            RequestFailure.CAPPED -> FetchStatus.CAPPED
            RequestFailure.UNSUPPORTED_AD_TYPE -> FetchStatus.UNSUPPORTED_AD_TYPE
            // A failed result with no failure or no error type yields null, not ADAPTER_ERROR.
            null -> null
            // Every other failure type is reported as an adapter error
            else -> FetchStatus.ADAPTER_ERROR
        }
}
