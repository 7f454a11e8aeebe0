/*
 * Tests v < threshold: with threshold 10, 9 passes and 10 fails.
 */
package tech.jalvalor.core_sdk.core

internal class LongLessThanFilter(val threshold: Long) : (Long) -> Boolean {
    override fun invoke(v: Long): Boolean = v < threshold
}
