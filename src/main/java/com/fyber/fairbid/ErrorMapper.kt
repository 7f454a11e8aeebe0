/*
 * Translates Chartboost cache and show errors into this SDK's failure types. toFetchFailure maps a
 * CacheError code to a RequestFailure, wrapped in a FetchFailureHolder with the error's text.
 * toFetchResult builds on it to complete a fetch. toDisplayError maps a ShowError code to a
 * DisplayResult.Error with an error type, a message and a RequestFailure. Null or unlisted codes
 * fall back to UNKNOWN.
 */
package com.fyber.fairbid

import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowError.Code
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * The private constructor leaves the companion functions as the only entry points.
 */
internal class ErrorMapper private constructor() {
    companion object {
        /**
         * A null cacheError gives a null code and lands in the else branch. For example, null
         * yields UNKNOWN with the message "Unknown failure". Listed codes use
         * cacheError.toString() as the message.
         */
        fun toFetchFailure(cacheError: CacheError?): FetchFailureHolder =
            when (cacheError?.code) {
                CacheError.Code.INTERNAL -> FetchFailureHolder(
                    FetchFailure(
                        RequestFailure.INTERNAL,
                        cacheError.toString()
                    )
                )

                // Both the foreground and the background connectivity codes map to NETWORK_ERROR.
                CacheError.Code.INTERNET_UNAVAILABLE,
                CacheError.Code.INTERNET_UNAVAILABLE_IN_BACKGROUND -> FetchFailureHolder(
                    FetchFailure(
                        RequestFailure.NETWORK_ERROR,
                        cacheError.toString()
                    )
                )

                CacheError.Code.NO_AD_FOUND -> FetchFailureHolder(
                    FetchFailure(
                        RequestFailure.NO_FILL,
                        cacheError.toString()
                    )
                )

                // Foreground asset download failures count as CONFIGURATION_ERROR, while the
                // background variant maps to NETWORK_ERROR.
                CacheError.Code.ASSET_DOWNLOAD_FAILURE -> FetchFailureHolder(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        cacheError.toString()
                    )
                )

                CacheError.Code.INVALID_RESPONSE -> FetchFailureHolder(
                    FetchFailure(
                        RequestFailure.REMOTE_ERROR,
                        cacheError.toString()
                    )
                )

                CacheError.Code.ASSET_DOWNLOAD_FAILURE_IN_BACKGROUND -> FetchFailureHolder(
                    FetchFailure(
                        RequestFailure.NETWORK_ERROR,
                        cacheError.toString()
                    )
                )

                // Too many connections is also reported as CONFIGURATION_ERROR, not as a network
                // error.
                CacheError.Code.TOO_MANY_CONNECTIONS -> FetchFailureHolder(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        cacheError.toString()
                    )
                )

                CacheError.Code.INTERNAL_CACHE_ERROR -> FetchFailureHolder(
                    FetchFailure(
                        RequestFailure.INTERNAL,
                        cacheError.toString()
                    )
                )

                else -> FetchFailureHolder(
                    FetchFailure(
                        RequestFailure.UNKNOWN,
                        "Unknown failure"
                    )
                )
            }


        /**
         * A null cacheError means the ad was cached, which completes the fetch with the ad; an
         * error completes it with the failure toFetchFailure maps it to.
         */
        fun toFetchResult(cachedAd: CachedAd, cacheError: CacheError?): DisplayableFetchResult =
            if (cacheError == null) DisplayableFetchResult(cachedAd)
            else DisplayableFetchResult(toFetchFailure(cacheError).failure)

        /**
         * For listed codes the message is the exception's message, or an empty string when there
         * is no exception or message.
         */
        fun toDisplayError(it: ShowError): DisplayResult.Error {
            return when(it.code) {
                Code.INTERNAL -> DisplayResult.Error(
                    DisplayResult.ErrorType.INTERNAL_ERROR,
                    it.exception?.message ?: "",
                    RequestFailure.INTERNAL,
                )
                Code.SESSION_NOT_STARTED -> DisplayResult.Error(
                    DisplayResult.ErrorType.INTERNAL_ERROR,
                    it.exception?.message ?: "",
                    RequestFailure.INTERNAL,
                )

                Code.INTERNET_UNAVAILABLE -> DisplayResult.Error(
                    DisplayResult.ErrorType.INTERNAL_ERROR,
                    it.exception?.message ?: "",
                    RequestFailure.NETWORK_ERROR,
                )
                Code.PRESENTATION_FAILURE -> DisplayResult.Error(
                    DisplayResult.ErrorType.INTERNAL_ERROR,
                    it.exception?.message ?: "",
                    RequestFailure.INTERNAL,
                )
                // A missing cached ad is treated as expired, with NO_FILL as the failure.
                Code.NO_CACHED_AD  -> DisplayResult.Error(
                    DisplayResult.ErrorType.AD_EXPIRED,
                    it.exception?.message ?: "",
                    RequestFailure.NO_FILL,
                )
                Code.BANNER_DISABLED  -> DisplayResult.Error(
                    DisplayResult.ErrorType.INTERNAL_ERROR,
                    it.exception?.message ?: "",
                    RequestFailure.CONFIGURATION_ERROR,
                )
                Code.BANNER_VIEW_IS_DETACHED  -> DisplayResult.Error(
                    DisplayResult.ErrorType.INTERNAL_ERROR,
                    it.exception?.message ?: "",
                    RequestFailure.INTERNAL,
                )
                // Showing an ad that is already visible is reported as AD_REUSED with an INTERNAL
                // failure.
                Code.AD_ALREADY_VISIBLE -> DisplayResult.Error(
                    DisplayResult.ErrorType.AD_REUSED,
                    it.exception?.message ?: "",
                    RequestFailure.INTERNAL,
                )
                else -> DisplayResult.Error(
                    DisplayResult.ErrorType.INTERNAL_ERROR,
                    "Unknown error",
                    RequestFailure.UNKNOWN)
            }
        }
    }
}
