/*
 * Flags creation times older than the window before the captured now; the boundary itself is
 * excluded.
 */
package tech.jalvalor.core_sdk.core

internal class ExpiryPredicate(
    private val now: Long,
    private val window: Long
) : Function1<Long, Boolean> {

    override fun invoke(createdAt: Long): Boolean {
        return createdAt < now - window
    }
}
