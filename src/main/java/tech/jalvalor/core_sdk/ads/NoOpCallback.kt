/*
 * Singleton callback that does nothing. It is for places where a () -> Unit must be supplied but
 * no action is wanted.
 */
package tech.jalvalor.core_sdk.ads

internal object NoOpCallback : () -> Unit {
    override fun invoke() {}
}
