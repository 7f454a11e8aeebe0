/*
 * Fixed AdsError instances with codes 0 through 5, each created once and returned as the same
 * object on every access.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import tech.jalvalor.core_sdk.AdsError

@Keep
object AdErrors {
    val internalError =
        AdsError(0, "Internal error")

    val invalidRequest =
        AdsError(1, "Invalid request")

    val networkError =
        AdsError(2, "Network connection issue")

    val noFill =
        AdsError(3, "No ads available")

    val frequencyCappingReached =
        AdsError(4, "Frequency limit reached")

    val adNotExist =
        AdsError(5, "Ad not exist")
}
