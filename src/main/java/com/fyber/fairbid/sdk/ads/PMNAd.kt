package com.fyber.fairbid.sdk.ads

import com.fyber.fairbid.FormFactor

/**
 * A programmatic ad with its markup, price and form factor.
 */
data class PMNAd(
    val pmnId: String,
    val markup: String,
    val price: Double,
    val formFactor: FormFactor
) {

    /**
     * Empty companion lets extension functions be declared on PMNAd itself.
     */
    companion object
}
