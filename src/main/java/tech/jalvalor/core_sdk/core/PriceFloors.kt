package tech.jalvalor.core_sdk.core

import java.util.Collections

/** Stored floor prices, one per ad unit. */
class PriceFloors {
    val floors: MutableList<PriceFloor> = Collections.synchronizedList(mutableListOf<PriceFloor>())
}

/** The floor price of one ad unit. */
data class PriceFloor(val adUnitId: String, val price: Double)
