/*
 * A shared no-argument callback whose invocation does nothing.
 */
package tech.jalvalor.core_sdk.ads

internal object EmptyUnitLambda : () -> Unit {
    override fun invoke() {}
}
