/*
 * Pairs a numeric error code with a message, compared by value.
 */
package tech.jalvalor.cracklertbsdk

import androidx.annotation.Keep

@Keep
data class AdError(
    val code: Int,
    val message: String,
)
