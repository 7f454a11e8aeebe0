package tech.jalvalor.core_sdk.ads

/**
 * Stateless no-op callback; one instance is shared.
 */
object EmptyUnitCallback : () -> Unit {
    override fun invoke() {
        // No operation needed
    }
}
