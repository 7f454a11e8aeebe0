/*
 * A shared no-argument callback that does nothing.
 */
package tech.jalvalor.core_sdk.ads

object EmptyCallback : () -> Unit {

    override fun invoke() = Unit
}
