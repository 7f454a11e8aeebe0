/*
 * Immutable pair of a numeric error code and its message text.
 */
package tech.jalvalor.core_sdk

import androidx.annotation.Keep

@Keep
data class AdsError(
    val code: Int, val message: String
)
