/*
 * A second shared no-argument action that likewise does nothing when invoked.
 */
package tech.jalvalor.core_sdk.ads

internal object NoOpUnitAction : () -> Unit {
    override fun invoke() = Unit
}
