/*
 * A single shared no-argument action whose invocation does nothing.
 */
package tech.jalvalor.core_sdk.ads

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
