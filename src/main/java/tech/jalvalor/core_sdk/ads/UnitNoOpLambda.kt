/*
 * A shared no-argument callback whose invocation has no effect.
 */
package tech.jalvalor.core_sdk.ads

internal object UnitNoOpLambda : () -> Unit {
    override fun invoke() {}
}
