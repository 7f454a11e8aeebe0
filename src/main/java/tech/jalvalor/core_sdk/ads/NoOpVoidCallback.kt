/*
 * Does nothing when invoked; as an object, one instance serves every caller.
 */
package tech.jalvalor.core_sdk.ads

internal object NoOpVoidCallback : () -> Unit {
    override fun invoke() = Unit
}
