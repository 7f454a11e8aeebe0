package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import tech.jalvalor.core_sdk.ssp.SSP

/** An SSP of the waterfall with the price it is loaded at. */
@Keep
data class SspBid(val ssp: SSP, val price: Double) {
    val name: String get() = ssp.name
    val floor: Double get() = price
    val bidPrice: Double get() = price
}
