package tech.jalvalor.core_sdk.ads

/**
 * Shared no-op for callers that must pass a callback.
 */
object EmptyUnitAction2 : () -> Unit {
    override fun invoke() {
        // No operation needed
    }
}
