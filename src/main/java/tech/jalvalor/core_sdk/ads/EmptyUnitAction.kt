package tech.jalvalor.core_sdk.ads

/**
 * Stateless no-op. One shared instance serves any parameter that needs a () -> Unit.
 */
internal object EmptyUnitAction : () -> Unit {
    override fun invoke() {
        // Intentionally does nothing.
    }
}
