/*
 * Records revenue for the captured unit and ssp, converting any Number to a Double, so an Int 2 is
 * recorded as 2.0.
 */
package tech.jalvalor.core_sdk.ads

internal class SspPriceLambda(
    private val config: tech.jalvalor.core_sdk.core.AdUnitInfo,
    private val ssp: tech.jalvalor.core_sdk.ssp.SSP
) : (Number) -> Unit {
    override fun invoke(price: Number) {
        tech.jalvalor.core_sdk.core.AdStatsRecorder.recordRevenue(
            config.unitId,
            ssp.name,
            price.toDouble()
        )
    }
}
