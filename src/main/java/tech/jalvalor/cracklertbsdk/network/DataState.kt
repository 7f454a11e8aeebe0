/*
 * Result holder for network calls, carrying data, an error message or a loading flag.
 */
package tech.jalvalor.cracklertbsdk.network

import androidx.annotation.Keep

@Keep
data class DataState<out T>(
    val data: T? = null,
    val error: String? = null,
    val loading: Boolean = false,
) {
    companion object {
        fun <T> createErrorState(error: String): DataState<T> = DataState(error = error)
    }
}
