/*
 * A shared no-argument callback that does nothing when invoked.
 */
package tech.jalvalor.core_sdk.ads

internal object VoidNoOpLambda : () -> Unit {
    override fun invoke() {}
}
