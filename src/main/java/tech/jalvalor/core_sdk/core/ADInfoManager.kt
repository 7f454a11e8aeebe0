package tech.jalvalor.core_sdk.core

/** SSP keys whose ad-unit ids come from their floor-price settings (getFloorPriceSettings). */
internal object ADInfoManager {
    val floorPriceSsps: Set<String> = setOf("1", "4", "6", "11", "12", "15")
}
