/*
 * Flags timestamps older than the window before a captured now.
 */
package tech.jalvalor.core_sdk.core

internal class ExpiryFilter(
    private val now: Long,
    private val window: Long
) : Function1<Long, Boolean> {

    override fun invoke(timestamp: Long): Boolean {
        // Strict: with now 1000 and window 100, 899 is true and 900 false.
        return timestamp < now - window
    }
}
