package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import tech.jalvalor.core_sdk.AdsError

/** The result of an in-app bid request (SSP.getBid): a bid, or the error that stopped it. */
@Keep
interface InAppListener {
    fun onBidLoaded(crackleInAppBid: AdMetadata)
    fun onAdError(adsError: AdsError)
}
