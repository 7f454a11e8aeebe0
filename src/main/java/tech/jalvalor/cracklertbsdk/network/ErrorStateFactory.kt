/*
 * Wraps an error message in a DataState whose data is null.
 */
package tech.jalvalor.cracklertbsdk.network

internal object ErrorStateFactory {

    inline fun <T> createErrorState(message: String): DataState<T> {
        return DataState(null, message)
    }
}
