/*
 * A shared do-nothing callback for places that need a () -> Unit.
 */
package tech.jalvalor.core_sdk.ads

internal object NoOpUnitCallback : () -> Unit {
    override fun invoke() = Unit
}
